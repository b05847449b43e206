package com.facebook.react.common;

import java.util.HashMap;

/** Stand-in for React Native's MapBuilder. */
public class MapBuilder {

  public static <K, V> HashMap<K, V> newHashMap() {
    return new HashMap<>();
  }
}

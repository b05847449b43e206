package com.facebook.react.common;

/** Stand-in for React Native's ReleaseLevel. */
public enum ReleaseLevel {
  STABLE
}

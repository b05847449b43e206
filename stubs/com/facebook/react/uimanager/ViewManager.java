package com.facebook.react.uimanager;

import com.facebook.react.bridge.NativeModule;

/** Stand-in for React Native's ViewManager: the native module that makes one kind of view. */
public abstract class ViewManager implements NativeModule {
}

package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for React Native's ReactApplicationContext: the application's context, holding the
 * running instance's native modules by name.
 */
public class ReactApplicationContext extends ContextWrapper {

  private final Map<String, NativeModule> mNativeModules = new ConcurrentHashMap<>();

  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext());
  }

  /**
   * Not in React Native's context; a later same-named module replaces the earlier.
   */
  public void addNativeModule(NativeModule module) {
    mNativeModules.put(module.getName(), module);
  }

  public NativeModule getNativeModule(String moduleName) {
    return mNativeModules.get(moduleName);
  }
}

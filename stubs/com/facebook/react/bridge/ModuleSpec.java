package com.facebook.react.bridge;

import javax.inject.Provider;

/** Stand-in for React Native's ModuleSpec: a provider that makes a module when it is needed. */
public class ModuleSpec {

  private final Provider<? extends NativeModule> mProvider;

  private ModuleSpec(Provider<? extends NativeModule> provider) {
    mProvider = provider;
  }

  public static ModuleSpec viewManagerSpec(Provider<? extends NativeModule> provider) {
    return new ModuleSpec(provider);
  }

  public Provider<? extends NativeModule> getProvider() {
    return mProvider;
  }
}

package com.facebook.react.module.model;

/** Stand-in for React Native's ReactModuleInfo: what the host knows of a module before making it. */
public class ReactModuleInfo {

  private final String mName;
  private final String mClassName;

  /**
   * Drops the flags, which React Native's class keeps.
   */
  public ReactModuleInfo(
      String name,
      String className,
      boolean canOverrideExistingModule,
      boolean needsEagerInit,
      boolean isCxxModule,
      boolean isTurboModule) {
    mName = name;
    mClassName = className;
  }

  public String name() {
    return mName;
  }

  public String className() {
    return mClassName;
  }
}

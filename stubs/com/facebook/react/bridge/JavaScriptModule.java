package com.facebook.react.bridge;

/** Stand-in for React Native's JavaScriptModule: a JS module that native code calls. */
public interface JavaScriptModule {
}

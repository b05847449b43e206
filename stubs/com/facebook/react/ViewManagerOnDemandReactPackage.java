package com.facebook.react;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collection;

/** Stand-in for React Native's ViewManagerOnDemandReactPackage: view managers made by name when first needed. */
public interface ViewManagerOnDemandReactPackage {

  Collection<String> getViewManagerNames(ReactApplicationContext reactContext);

  ViewManager createViewManager(ReactApplicationContext reactContext, String viewManagerName);
}

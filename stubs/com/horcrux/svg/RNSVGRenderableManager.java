package com.horcrux.svg;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;

/** Stand-in for react-native-svg's RNSVGRenderableManager, the module that answers JS's questions about drawn elements; here it only has its name. */
@ReactModule(name = RNSVGRenderableManager.NAME)
public class RNSVGRenderableManager implements NativeModule {

  public static final String NAME = "RNSVGRenderableModule";

  /**
   * Ignores the context, which react-native-svg's module keeps.
   */
  public RNSVGRenderableManager(ReactApplicationContext reactContext) {
  }

  @Override
  public String getName() {
    return NAME;
  }
}

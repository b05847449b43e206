package com.horcrux.svg;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;

/** Stand-in for react-native-svg's SvgViewModule, the Svg view module (toDataURL and the like); here it only has its name. */
@ReactModule(name = SvgViewModule.NAME)
public class SvgViewModule implements NativeModule {

  public static final String NAME = "RNSVGSvgViewModule";

  /**
   * Ignores the context, which react-native-svg's module keeps.
   */
  public SvgViewModule(ReactApplicationContext reactContext) {
  }

  @Override
  public String getName() {
    return NAME;
  }
}

package com.horcrux.svg;

import com.facebook.react.uimanager.ViewManager;

/** Stand-in for react-native-svg's manager of the root Svg view. */
public class SvgViewManager extends ViewManager {

  @Override
  public String getName() {
    return "RNSVGSvgViewAndroid";
  }
}

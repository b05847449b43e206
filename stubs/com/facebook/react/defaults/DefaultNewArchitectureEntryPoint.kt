package com.facebook.react.defaults

import com.facebook.react.common.ReleaseLevel

/** Stand-in for React Native's DefaultNewArchitectureEntryPoint: the new architecture's settings. */
object DefaultNewArchitectureEntryPoint {
  @JvmStatic
  var releaseLevel: ReleaseLevel = ReleaseLevel.STABLE

  /**
   * Fixed here; React Native's load() sets it.
   */
  @JvmStatic
  val fabricEnabled: Boolean = true
}

package com.facebook.react

import android.content.Context
import android.util.Log

import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint

/**
 * Stand-in for React Native's entry point, which loads its native libraries; there are none to
 * load on the JVM, so it only logs the release level.
 */
object ReactNativeApplicationEntryPoint {
  @JvmStatic
  fun loadReactNative(context: Context) {
    Log.i("ReactNative", "Loaded React Native, release level ${DefaultNewArchitectureEntryPoint.releaseLevel}")
  }
}

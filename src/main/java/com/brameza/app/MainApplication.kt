/*
 * Starts React Native together with Expo when the process starts. The React host is built lazily,
 * on first access, from the autolinked package list. onCreate sets the new-architecture release
 * level, then loads React Native, and then notifies Expo's lifecycle dispatcher. Configuration
 * changes are forwarded to the same dispatcher.
 */
package com.brameza.app

import android.app.Application
import android.content.res.Configuration

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint

import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory

class MainApplication : Application(), ReactApplication {

  /**
   * lazy means the host is created only once, on first access, and then shared.
   */
  override val reactHost: ReactHost by lazy {
    ExpoReactHostFactory.getDefaultReactHost(applicationContext, PackageList(this).packages)
  }

  override fun onCreate() {
    super.onCreate()
    // "stable".uppercase() gives "STABLE". If the enum has no such constant, valueOf throws and
    // STABLE is used anyway.
    DefaultNewArchitectureEntryPoint.releaseLevel = try {
        ReleaseLevel.valueOf("stable".uppercase())
    } catch (e: IllegalArgumentException) {
        ReleaseLevel.STABLE
    }

    // The release level is set first so it is already in effect when React Native loads.
    loadReactNative(this)
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}

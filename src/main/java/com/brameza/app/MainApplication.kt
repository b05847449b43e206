package com.brameza.app

import Pa.a_2
import Pa.h_2

import android.app.Application
import android.content.res.Configuration

import b7.d_2

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint

class MainApplication : Application(), ReactApplication {

  /**
   * Built on first access, not in onCreate.
   */
  override val reactHost: ReactHost by lazy {
    h_2.b(applicationContext, PackageList(this).packages)
  }

  override fun onCreate() {
    super.onCreate()
    // Assigned before loadReactNative runs. A name with no matching constant falls back to STABLE.
    DefaultNewArchitectureEntryPoint.releaseLevel = try {
        d_2.valueOf("stable".uppercase())
    } catch (e: IllegalArgumentException) {
        d_2.STABLE
    }

    loadReactNative(this)
    a_2.b(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Runs after the platform has applied the new configuration.
    a_2.c(this, newConfig)
  }
}

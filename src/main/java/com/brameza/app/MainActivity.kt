/*
 * Hosts the React Native root component named "main" in an Android activity. The default delegate,
 * with Fabric switched by the new-architecture flag, is wrapped in Expo's delegate wrapper.
 * onCreate registers the splash screen before the React setup runs, and back handling depends on
 * the Android version.
 */
package com.brameza.app

import android.os.Build
import android.os.Bundle

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate

import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager

class MainActivity : ReactActivity() {

  override fun getMainComponentName(): String = "main"

  override fun createReactActivityDelegate(): ReactActivityDelegate {
    // The anonymous subclass of the default delegate adds no overrides.
    return ReactActivityDelegateWrapper(
      this,
      true,
      object : DefaultReactActivityDelegate(
        this,
        mainComponentName,
        fabricEnabled,
      ) {},
    )
  }

  // На Android 11 и ниже back на корневом экране сворачивает задачу,
  // а не завершает activity.
  override fun invokeDefaultOnBackPressed() {
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
      // With nonRoot false, moveTaskToBack succeeds only when this activity is the task root; if
      // it returns false, the default handling runs instead.
      if (!moveTaskToBack(false)) {
        super.invokeDefaultOnBackPressed()
      }
      return
    }
    super.invokeDefaultOnBackPressed()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // The splash screen is registered before super.onCreate so it is in place when the React view
    // is set up.
    SplashScreenManager.registerOnActivity(this)
    // Null is passed instead of savedInstanceState, so the activity never restores saved state and
    // always starts fresh.
    super.onCreate(null)
  }
}

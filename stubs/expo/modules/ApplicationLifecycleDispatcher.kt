package expo.modules

import android.app.Application
import android.content.res.Configuration
import android.util.Log

/**
 * Stand-in for Expo's ApplicationLifecycleDispatcher. The real one hands these events to the
 * lifecycle listeners of the app's Expo packages; the app has none, so this one logs them.
 */
object ApplicationLifecycleDispatcher {
  @JvmStatic
  fun onApplicationCreate(application: Application) {
    Log.i("Expo", "Application created: ${application.javaClass.name}")
  }

  @JvmStatic
  fun onConfigurationChanged(application: Application, newConfig: Configuration) {
    Log.i("Expo", "Configuration changed: $newConfig")
  }
}

package expo.modules.splashscreen

import android.app.Activity
import android.util.Log

/**
 * Stand-in for Expo's SplashScreenManager. The real one shows the splash screen until JS hides it;
 * no JS runs here, so it only logs the activity it is registered on.
 */
object SplashScreenManager {
  fun registerOnActivity(activity: Activity) {
    Log.i("Expo", "Splash screen registered on ${activity.javaClass.simpleName}")
  }
}

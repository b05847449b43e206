package expo.modules.kotlin

import android.content.Context

/** Stand-in for Expo's AppContext: the React context that the app's Expo modules share, and their registry. */
class AppContext(val reactContext: Context?) {
  val registry = ModuleRegistry(this)
}

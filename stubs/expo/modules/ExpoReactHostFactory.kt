package expo.modules

import android.content.Context
import android.util.Log

import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.interfaces.TaskInterface

/**
 * Stand-in for Expo's ExpoReactHostFactory. The real host runs the JS bundle on React Native; this
 * one runs only the native side: on start it gives each package a ReactApplicationContext and
 * keeps the native modules that the packages create in it. No JS runs, so no back press is taken.
 */
object ExpoReactHostFactory {
  @JvmStatic
  fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>): ReactHost =
    NativeReactHost(context, packageList)

  private class NativeReactHost(
    private val context: Context,
    private val packages: List<ReactPackage>,
  ) : ReactHost {
    override var currentReactContext: ReactApplicationContext? = null
      private set

    // Builds everything at once on the calling thread and returns a task with nothing in it; React
    // Native's host starts in the background.
    override fun start(): TaskInterface<Void> {
      if (currentReactContext == null) {
        val reactContext = ReactApplicationContext(context)
        val modules = packages.flatMap { it.createNativeModules(reactContext) }
        modules.forEach(reactContext::addNativeModule)
        currentReactContext = reactContext
        Log.i(
          "ReactNative",
          "Started React host with packages ${packages.map { it.javaClass.simpleName }}" +
            " and native modules ${modules.map { it.name }}",
        )
      }
      return object : TaskInterface<Void> {}
    }

    override fun onBackPressed() = false
  }
}

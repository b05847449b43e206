package expo.modules

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

import expo.modules.adapters.react.NativeModulesProxy
import expo.modules.kotlin.AppContext

/**
 * Stand-in for Expo's modules package: when the host starts, it creates the app's Expo modules
 * (ExpoModulesPackageList) in one AppContext and hands them to React Native through one native
 * module, NativeModulesProxy.
 */
class ExpoModulesPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    val appContext = AppContext(reactContext)
    for (moduleClass in ExpoModulesPackageList.getModulesList()) {
      appContext.registry.register(moduleClass.getDeclaredConstructor().newInstance())
    }
    return listOf(NativeModulesProxy(appContext))
  }
}

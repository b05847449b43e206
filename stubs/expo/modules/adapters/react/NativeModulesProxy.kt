package expo.modules.adapters.react

import com.facebook.react.bridge.NativeModule

import expo.modules.kotlin.AppContext

/** Stand-in for Expo's NativeModulesProxy: the native module through which JS reaches the Expo modules. */
class NativeModulesProxy(val appContext: AppContext) : NativeModule {
  override fun getName() = "NativeUnimoduleProxy"
}

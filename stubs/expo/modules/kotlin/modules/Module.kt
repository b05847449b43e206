package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

/** Stand-in for Expo's Module: a native module described by its definition(). */
abstract class Module {
  lateinit var appContext: AppContext
    internal set

  abstract fun definition(): ModuleDefinitionData
}

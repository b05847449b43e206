package expo.modules.kotlin

import android.util.Log

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData

import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for Expo's module registry: gives each module the app context, runs its OnCreate, and
 * keeps its definition, through which JS calls its functions by name.
 */
class ModuleRegistry(private val appContext: AppContext) {
  private val definitions = ConcurrentHashMap<String, ModuleDefinitionData>()

  fun register(module: Module) {
    module.appContext = appContext
    val definition = module.definition()
    definitions[definition.name] = definition
    definition.onCreate?.invoke()
    Log.i("Expo", "Created Expo module ${definition.name}")
  }

  fun getModuleDefinition(name: String): ModuleDefinitionData? = definitions[name]
}

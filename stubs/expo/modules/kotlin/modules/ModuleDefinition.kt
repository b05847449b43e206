package expo.modules.kotlin.modules

import expo.modules.kotlin.functions.AsyncFunctionBuilder

/**
 * Stand-in for Expo's module definition: its name, its OnCreate and its functions, which JS calls
 * by name with its arguments in a list.
 */
class ModuleDefinitionData(
  val name: String,
  val onCreate: (() -> Unit)?,
  private val functions: Map<String, suspend (List<Any?>) -> Any?>,
) {
  suspend fun call(functionName: String, args: List<Any?>): Any? =
    (functions[functionName] ?: throw IllegalArgumentException("No function $functionName in $name"))(args)
}

/** Stand-in for Expo's definition DSL, with the parts and arities that the app's modules use. */
@Suppress("FunctionName")
class ModuleDefinitionBuilder {
  private var name: String? = null
  private var onCreate: (() -> Unit)? = null

  @PublishedApi
  internal val functions = LinkedHashMap<String, suspend (List<Any?>) -> Any?>()

  fun Name(name: String) {
    this.name = name
  }

  fun OnCreate(body: () -> Unit) {
    onCreate = body
  }

  // Not generic, so a lambda without parameters picks it over the overloads with one.
  inline fun Function(name: String, crossinline body: () -> Any?) {
    functions[name] = { body() }
  }

  inline fun <reified P0 : Any, R> Function(name: String, crossinline body: (P0) -> R) {
    functions[name] = { args -> body(args.arg(0)) }
  }

  inline fun <reified P0 : Any, reified P1 : Any, R> Function(name: String, crossinline body: (P0, P1) -> R) {
    functions[name] = { args -> body(args.arg(0), args.arg(1)) }
  }

  inline fun <reified P0 : Any, reified P1 : Any, reified P2 : Any, reified P3 : Any, R> Function(
    name: String,
    crossinline body: (P0, P1, P2, P3) -> R,
  ) {
    functions[name] = { args -> body(args.arg(0), args.arg(1), args.arg(2), args.arg(3)) }
  }

  inline fun <reified P0 : Any, reified P1 : Any, reified P2 : Any, reified P3 : Any, reified P4 : Any, reified P5 : Any, R> Function(
    name: String,
    crossinline body: (P0, P1, P2, P3, P4, P5) -> R,
  ) {
    functions[name] = { args -> body(args.arg(0), args.arg(1), args.arg(2), args.arg(3), args.arg(4), args.arg(5)) }
  }

  fun AsyncFunction(name: String) = AsyncFunctionBuilder(this, name)

  /**
   * A missing Name throws here; Expo falls back to the module class's simple name.
   */
  fun build() = ModuleDefinitionData(requireNotNull(name) { "A module needs a Name" }, onCreate, functions)
}

@Suppress("FunctionName")
inline fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().apply(block).build()

/** JS sends every number as a double; a parameter declared Int or Long gets it converted. */
@PublishedApi
internal inline fun <reified T : Any> List<Any?>.arg(index: Int): T {
  // Fewer arguments than parameters throw IndexOutOfBoundsException here, and values that are not
  // numbers are only cast to the parameter type; Expo converts each through its type converters.
  val value = this[index]
  return (if (value is Number) {
    when (T::class) {
      Int::class -> value.toInt()
      Long::class -> value.toLong()
      else -> value.toDouble()
    }
  } else value) as T
}

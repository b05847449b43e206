package expo.modules.kotlin.functions

import expo.modules.kotlin.modules.ModuleDefinitionBuilder
import expo.modules.kotlin.modules.arg

/** Stand-in for Expo's AsyncFunction builder: `AsyncFunction(name) Coroutine { ... }` registers a suspending body. */
class AsyncFunctionBuilder(
  @PublishedApi internal val definition: ModuleDefinitionBuilder,
  @PublishedApi internal val name: String,
)

@Suppress("FunctionName")
inline infix fun <reified P0 : Any, reified P1 : Any, reified P2 : Any, R> AsyncFunctionBuilder.Coroutine(
  crossinline body: suspend (P0, P1, P2) -> R,
) {
  /**
   * Runs in the caller's coroutine, not Expo's module scope.
   */
  definition.functions[name] = { args -> body(args.arg(0), args.arg(1), args.arg(2)) }
}

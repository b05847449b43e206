package com.facebook.react

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.interfaces.TaskInterface

/** Stand-in for React Native's ReactHost: the app's running React instance. */
interface ReactHost {
  /** The context of the started instance, which holds its native modules; null before start. */
  val currentReactContext: ReactApplicationContext?

  fun start(): TaskInterface<Void>

  /** Hands a back press to JS; false when JS doesn't take it. */
  fun onBackPressed(): Boolean
}

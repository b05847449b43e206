package com.facebook.react.defaults

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate

/** Stand-in for React Native's DefaultReactActivityDelegate; Fabric is always on in this stand-in. */
open class DefaultReactActivityDelegate(
  activity: ReactActivity,
  mainComponentName: String,
  @Suppress("UNUSED_PARAMETER") fabricEnabled: Boolean = false,
) : ReactActivityDelegate(activity, mainComponentName)

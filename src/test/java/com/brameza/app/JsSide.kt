/*
 * Helpers that act for the JavaScript side in tests. One launches MainActivity; the others find
 * the Expo modules proxy among the host's native modules and call a module function by name.
 */
package com.brameza.app

import com.facebook.react.ReactApplication

import expo.modules.adapters.react.NativeModulesProxy

import kotlinx.coroutines.runBlocking

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Launches the app as a device does: Robolectric makes the manifest's activity and runs it to resumed. */
fun launchApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/**
 * The JS side's stand-in: reaches an Expo module through the running app and calls one of its
 * functions by name, with numbers as doubles and arrays as lists, awaiting an async result.
 */
fun callModule(module: String, function: String, vararg args: Any?): Any? {
  // The context is null until a launch has started the host, so callers must launch first or this
  // !! throws.
  val reactContext = (RuntimeEnvironment.getApplication() as ReactApplication).reactHost.currentReactContext!!
  val proxy = reactContext.getNativeModule("NativeUnimoduleProxy") as NativeModulesProxy
  // runBlocking waits for the call to finish, so async functions return their result here; an
  // unknown module name throws on !!.
  return runBlocking { proxy.appContext.registry.getModuleDefinition(module)!!.call(function, args.toList()) }
}

/**
 * Calls the BramezaCardMedia module, spreading the arguments on as a vararg.
 */
fun cardMedia(function: String, vararg args: Any?): Any? = callModule("BramezaCardMedia", function, *args)

/*
 * Checks, through Robolectric, what the app does at launch, on back press at two API levels, on a
 * configuration change, and when the SVG package is asked for its parts by name. launchApp runs
 * MainActivity to resumed, and the ReactActivity stub's delegate then starts the host and logs;
 * these tests read that log and the host's context.
 */
package com.brameza.app

import android.content.res.Configuration
import android.os.Build

import com.brameza.cardmedia.CardMediaRegistry
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.horcrux.svg.SvgPackage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppTest {

  /**
   * Returns the messages Robolectric captured for a tag; several assertions match exact strings,
   * so rewording a log message breaks them.
   */
  private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

  @Test
  fun launchRunsMainAndCreatesTheCardMediaModule() {
    launchApp()

    // The ReactActivityDelegate stub logs this line with the name its activity passes, so it holds
    // only while that name is main.
    assertTrue(logged("ReactNative").contains("Running component \"main\""))
    assertTrue(logged("Expo").contains("Created Expo module BramezaCardMedia"))
    assertEquals(true, cardMedia("allowShellOrigin", "https://launch.example"))
    val jquery = CardMediaRegistry.intercept(0, "GET", "https://launch.example/vendor/jquery-3.7.1.min.js", emptyMap())
    assertEquals(200, jquery!!.statusCode)
  }

  @Test
  fun backOnApi30MovesTheTaskBackAndFinishesOnlyWhenThatFails() {
    // Setting SDK_INT by reflection makes the app's version checks take their API 30 path.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
    val root = launchApp()
    // A task-root activity is expected to move its task back and keep running rather than finish.
    root.onBackPressed()
    assertTrue(shadowOf(root).isTaskMovedToBack)
    assertFalse(root.isFinishing)

    val notRoot = launchApp()
    // Once it is no longer the task root, moving the task back fails, so the activity is expected
    // to finish instead.
    shadowOf(notRoot).setIsTaskRoot(false)
    notRoot.onBackPressed()
    assertFalse(shadowOf(notRoot).isTaskMovedToBack)
    assertTrue(notRoot.isFinishing)
  }

  @Test
  fun backOnApi35TakesDefaultHandling() {
    // At API 35, back press takes the default path, which finishes the activity without moving the
    // task back.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
    val activity = launchApp()
    activity.onBackPressed()
    assertFalse(shadowOf(activity).isTaskMovedToBack)
    assertTrue(activity.isFinishing)
  }

  @Test
  fun configurationChangeReachesExpo() {
    // No activity is launched here; the change goes straight to the application, which must pass
    // it on so that an Expo log line mentions the landscape orientation.
    val app = RuntimeEnvironment.getApplication()
    // Copies the current configuration and changes only its orientation.
    val config = Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE }
    app.onConfigurationChanged(config)
    assertTrue(logged("Expo").any { it.startsWith("Configuration changed") && it.contains("land") })
  }

  @Test
  fun svgPackageServesItsManagersAndModulesByName() {
    launchApp()
    // currentReactContext is null before the host starts, so launchApp must run first.
    val reactContext = (RuntimeEnvironment.getApplication() as ReactApplication).reactHost.currentReactContext!!
    // The host made the modules that the package's annotations list.
    assertNotNull(reactContext.getNativeModule("RNSVGSvgViewModule"))
    assertNotNull(reactContext.getNativeModule("RNSVGRenderableModule"))

    val svg = PackageList(RuntimeEnvironment.getApplication()).packages.filterIsInstance<SvgPackage>().single()
    // This is the number of view manager names the package offers; adding or dropping a manager
    // changes it.
    assertEquals(29, svg.getViewManagerNames(reactContext).size)
    assertEquals("RNSVGCircle", svg.createViewManager(reactContext, "RNSVGCircle").name)
    assertEquals("RNSVGSvgViewAndroid", svg.createViewManager(reactContext, "RNSVGSvgViewAndroid").name)
    // An unknown name gives null rather than throwing, for view managers and modules alike.
    assertNull(svg.createViewManager(reactContext, "RNSVGUnknown"))
    assertEquals("RNSVGRenderableModule", svg.getModule("RNSVGRenderableModule", reactContext).name)
    assertNull(svg.getModule("RNSVGUnknown", reactContext))
    val infos = svg.reactModuleInfoProvider.reactModuleInfos
    // These two names match the modules the host's context was found to hold above.
    assertEquals(setOf("RNSVGSvgViewModule", "RNSVGRenderableModule"), infos.keys)
    // className gives the module's fully qualified Java class name.
    assertEquals("com.horcrux.svg.SvgViewModule", infos.getValue("RNSVGSvgViewModule").className())
  }
}

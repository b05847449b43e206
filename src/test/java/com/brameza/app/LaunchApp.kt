/*
 * Launches whatever activity the manifest marks as launcher, found through the package manager,
 * and passes if launching throws nothing.
 */
package com.brameza.app

import android.content.Intent

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start (README): Robolectric, standing in for the device, creates the manifest's
 * application and launches its launcher activity; the log shows what the app and host did.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
  @Test
  fun launch() {
    val app = RuntimeEnvironment.getApplication()
    // This is null when the manifest declares no launcher activity, and the !! then fails the
    // test.
    val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val activity = Class.forName(launcher.component!!.className).asSubclass(android.app.Activity::class.java)
    // setup() takes the activity through create, start and resume.
    Robolectric.buildActivity(activity, launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup()
  }
}

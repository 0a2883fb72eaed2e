/*
 * Starts whichever activity the manifest's launch intent names and checks the home screen. The
 * toolbar has no title, all seven entries are visible and the play button is hidden while nothing
 * plays. The storage permission request must toast the result.
 */
package com.obmetro.theinngu

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.obmetro.theinngu.utills.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 1: the manifest's launcher activity opens the home screen. Also the README's start command. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherShowsHomeScreenAndAsksForStorage() {
        val app = RuntimeEnvironment.getApplication()
        // The Application that Robolectric created must be the same object that App.getInstance
        // returns.
        assertSame(app, App.getInstance())
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup()
        val activity = controller.get() as AppCompatActivity

        assertNull(activity.supportActionBar!!.title)
        val entries = listOf(R.id.tvFounder, R.id.tvKyintSin, R.id.tvShuKwat, R.id.tvTayardaw, R.id.tvParigan,
            R.id.tvDamatay, R.id.tvLunarArrpay).map { activity.findViewById<TextView>(it) }
        entries.forEach { assertEquals(View.VISIBLE, it.visibility) }
        // Prints the entry texts so that a test run shows the home screen came up.
        println("Home screen came up: " + entries.joinToString(" | ") { it.text })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fabPlay).visibility)

        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        assertEquals("Permission granted", ShadowToast.getTextOfLatestToast())
        // A single denial among the results is enough for the denied toast.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        assertEquals("Permission denied!", ShadowToast.getTextOfLatestToast())
        // Pausing and resuming must not ask again: the last request is still the same object.
        controller.pause().resume()
        assertSame(request, shadowOf(activity).lastRequestedPermission)
    }
}

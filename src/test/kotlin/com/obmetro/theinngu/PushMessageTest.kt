/*
 * Delivers a notification message the way Play services would and checks that a system
 * notification with its title and body is posted while the app is in the background. Marking the
 * process as cached puts the app out of the foreground, which is the case in which a notification
 * message is shown as a notification.
 */
package com.obmetro.theinngu

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Process
import com.google.firebase.iid.zzaq
import com.obmetro.theinngu.services.MyFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 10: a push message reaches MyFirebaseMessagingService and, in the background, becomes a notification. */
@RunWith(RobolectricTestRunner::class)
class PushMessageTest {

    @Test
    fun notificationMessageInTheBackgroundIsShown() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
            RunningAppProcessInfo(app.packageName, Process.myPid(), null).apply { importance = RunningAppProcessInfo.IMPORTANCE_CACHED }))

        // As Play services would: the message goes to firebase-iid's queue, which starts the app's messaging service.
        val message = Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
            .putExtra("gcm.n.e", "1").putExtra("gcm.n.title", "Dhamma talk").putExtra("gcm.n.body", "A new talk is up")
        zzaq.zza().zza(app, message)
        val start = shadowOf(app).nextStartedService
        assertEquals(MyFirebaseMessagingService::class.java.name, start.component!!.className)
        Robolectric.buildService(MyFirebaseMessagingService::class.java, start).create().startCommand(0, 1)

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The notification is posted off the main thread, so the test polls up to 50 times, 100 ms
        // apart, about five seconds in all, idling the main looper in between.
        for (wait in 1..50) if (notifications.size() == 0) { Thread.sleep(100); idle() }
        // single also fails if more than one notification was posted.
        val extras = notifications.allNotifications.single().extras
        assertEquals("Dhamma talk" to "A new talk is up", extras.getString(Notification.EXTRA_TITLE) to extras.getString(Notification.EXTRA_TEXT))
    }
}

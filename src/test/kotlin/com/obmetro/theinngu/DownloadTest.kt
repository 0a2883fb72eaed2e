/*
 * Drives the list screen's download button and offline playback through Robolectric shadows. The
 * DownloadManager shadow records requests, and the Music provider reports one music file. Setting
 * the ConnectivityManager shadow's active network to null takes the device offline. The @After
 * hook clears the static player so that no track carries over into the next test.
 */
package com.obmetro.theinngu

import android.app.DownloadManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** Jobs 8 and 9: downloading a track and playing downloaded copies offline. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    private val app = RuntimeEnvironment.getApplication()
    private val noConnection = "\u1021\u1004\u1039\u1010\u102c\u1014\u1000\u1039\u1001\u103a\u102d\u1010\u1039\u1006\u1000\u1039\u1019\u103d\u102f\u1000\u102d\u102f\u103b\u1015\u1014\u1039\u101c\u100a\u1039\u1005\u1005\u1039\u1031\u1006\u1038\u1015\u102b"

    /** The phone's MediaStore, holding one music file: the download of the second Kyint Sin track. */
    class Music : ContentProvider() {
        /**
         * Only a query whose selection is exactly "is_music=1" gets the row; any other query gets
         * an empty cursor with the same two columns.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?) =
            MatrixCursor(arrayOf(MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME)).apply {
                if (selection == "is_music=1") addRow(arrayOf("/sdcard/Download/KyintSin2.mp3", "KyintSin2.mp3"))
            }
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @After
    fun release() = noPlayer()

    /**
     * A null active network makes ConnectivityReceiver.isConnected return false.
     */
    private fun disconnect() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    @Test
    fun downloadEnqueuesTheTrackUntilTheCompletionHidesTheButton() {
        val list = playRow(1).first.get()
        val button = list.findViewById<View>(R.id.btnDownload)
        button.performClick()
        // getRequest(0) is the first request enqueued, so this fails if the click enqueued
        // nothing.
        val request = shadowOf(shadowOf(app.getSystemService(DownloadManager::class.java)).getRequest(0))
        // The description is the track's url, and the destination is the public Downloads folder
        // plus the file name, which is KyintSin2.mp3 for row 1.
        assertEquals(listOf("Kyint Sin 2", urls[1], Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)).toString() + "/KyintSin2.mp3"),
            listOf(request.title, request.description, request.destination.toString()))
        // The button stays disabled from the click until the completion broadcast arrives.
        assertEquals(false to "Start Downloading", button.isEnabled to ShadowToast.getTextOfLatestToast())

        // The completion broadcast is sent by hand; once it is handled, the button is gone rather
        // than enabled again.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        idle()
        assertEquals(View.GONE to "Download Completed", button.visibility to ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun downloadedCopyPlaysWithoutConnection() {
        // Registers Music under the MediaStore authority so that the app's music query reaches it.
        Robolectric.setupContentProvider(Music::class.java, MediaStore.AUTHORITY)
        // The shadow player needs media info for a path before it can play it; 65_000 is the
        // duration in milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Download/KyintSin2.mp3"), ShadowMediaPlayer.MediaInfo(65_000, 0))
        disconnect()
        val list = playRow(1).first.get()
        // With no network, row 1 plays the local file that Music lists instead of urls[1], and the
        // track's download button is hidden.
        assertEquals(DataSource.toDataSource("/sdcard/Download/KyintSin2.mp3") to true, playing())
        assertEquals("Kyint Sin 2", list.findViewById<TextView>(R.id.bottomSheetTitle).text)
        assertEquals(View.GONE, list.findViewById<View>(R.id.btnDownload).visibility)
    }

    @Test
    fun withoutConnectionNothingPlaysOrDownloads() {
        disconnect()
        val list = openList(R.id.tvKyintSin).get()
        tapRow(list, 0)
        assertEquals(noConnection, ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, list.findViewById<View>(R.id.bottomSheet).visibility)
        assertNull(shadowOf(app).nextStartedService)

        // Clearing the toast proves the next text comes from the download click, not from the
        // earlier tap.
        ShadowToast.reset()
        list.findViewById<View>(R.id.btnDownload).performClick()
        assertEquals(noConnection, ShadowToast.getTextOfLatestToast())
        assertEquals(0, shadowOf(app.getSystemService(DownloadManager::class.java)).requestCount)
    }
}

/*
 * Plays Kyint Sin tracks through playRow, then exercises the list screen's controls, the seek bar,
 * the activity lifecycle and the home screen's play button. Each result is read from the static
 * player and its shadow. Every step is followed by idle, and idleFor moves the clock so that the
 * once-a-second time update runs. The @After hook clears the static player for the next test.
 */
package com.obmetro.theinngu

import android.content.Context
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.obmetro.theinngu.activities.ListActivity
import com.obmetro.theinngu.activities.MainActivity
import com.obmetro.theinngu.services.PlayerService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** Jobs 5, 6 and 7: playing a track, the player controls and the home play button. */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by play and used for the service checks at the end of the controls test.
     */
    private lateinit var service: ServiceController<PlayerService>

    @After
    fun release() = noPlayer()

    private fun play(row: Int) = playRow(row).also { service = it.second }.first

    /**
     * createdFromResId gives the drawable resource that the image was set from, which is how icons
     * are compared.
     */
    private fun icon(view: View) = shadowOf((view as ImageView).drawable).createdFromResId

    private fun click(list: ListActivity, id: Int) {
        list.findViewById<View>(id).performClick()
        idle()
    }

    /** How many seek bar update loops the list screen has queued on the main thread. */
    private fun updateLoops(list: ListActivity): Int {
        // Reads the private Runnable by reflection, then walks the main looper's pending messages
        // from mMessages along next. It counts each message whose callback is that same Runnable.
        val update = ReflectionHelpers.getField<Runnable>(list, "updateSongTime")
        return generateSequence(ReflectionHelpers.getField<Message?>(Looper.getMainLooper().queue, "mMessages")) {
            ReflectionHelpers.getField(it, "next")
        }.count { it.callback === update }
    }

    @Test
    fun tappedRowPlaysThroughTheServiceAndTimeFollows() {
        val list = play(1).get()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.bottomSheet).visibility)
        assertEquals("Kyint Sin 2", list.findViewById<TextView>(R.id.bottomSheetTitle).text)
        assertEquals(R.drawable.ic_pause_black_24dp, icon(list.findViewById(R.id.btnTogglePlay)))
        // -1 as the default tells a missing index apart from a stored one.
        assertEquals(1, app.getSharedPreferences("com.obmetro.theinngu.STORAGE", Context.MODE_PRIVATE).getInt("audioIndex", -1))
        assertEquals(DataSource.toDataSource(urls[1]) to true, playing())
        assertEquals("Start playing", ShadowToast.getTextOfLatestToast())

        // One second of clock runs the update once, showing position 0:01 and a duration of 1:05
        // from the 65 000 ms media info.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(65_000, list.findViewById<SeekBar>(R.id.seekBar).max)
        assertEquals("0:01 / 1:05", list.findViewById<TextView>(R.id.tvDuration).text)
    }

    @Test
    fun controlsToggleMoveSeekAndLeavingStopsTheService() {
        val controller = play(1)
        val list = controller.get()
        val toggle = list.findViewById<View>(R.id.btnTogglePlay)
        click(list, R.id.btnTogglePlay)
        assertEquals(false to R.drawable.ic_play_arrow_black_24dp, PlayerService.mediaPlayer.isPlaying to icon(toggle))
        click(list, R.id.btnTogglePlay)
        assertEquals(true to R.drawable.ic_pause_black_24dp, PlayerService.mediaPlayer.isPlaying to icon(toggle))

        click(list, R.id.ibNext)
        assertEquals(DataSource.toDataSource(urls[2]) to true, playing())
        assertEquals("Kyint Sin 3", list.findViewById<TextView>(R.id.bottomSheetTitle).text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The third track is 3 725 000 ms, or 1 hour 2 minutes 5 seconds, shown as 1:2:05 with
        // unpadded minutes.
        assertEquals("0:01 / 1:2:05", list.findViewById<TextView>(R.id.tvDuration).text)
        // Next on the last of three tracks stays on it and toasts.
        click(list, R.id.ibNext)
        assertEquals("This is the last track", ShadowToast.getTextOfLatestToast())
        // Two steps back from index 2 reach index 0; a third step toasts instead of wrapping
        // round.
        click(list, R.id.ibPrevious)
        click(list, R.id.ibPrevious)
        assertEquals(DataSource.toDataSource(urls[0]) to true, playing())
        click(list, R.id.ibPrevious)
        assertEquals("This is the first track", ShadowToast.getTextOfLatestToast())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val seekBar = list.findViewById<SeekBar>(R.id.seekBar)
        // Lays out a 1000 px track between the paddings, so a touch 500 px in is half way: half of
        // the 65 000 ms maximum gives 32 500.
        seekBar.layout(0, 0, 1000 + seekBar.paddingLeft + seekBar.paddingRight, 50)
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Down then up at the midpoint, a tap that the bar reports as a change from the user.
            seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time, action, seekBar.paddingLeft + 500f, 25f, 0))
        }
        idle()
        assertEquals(32_500, PlayerService.mediaPlayer.currentPosition)

        // A pause and resume must leave exactly one update loop queued, not two.
        controller.pause().resume()
        assertEquals(1, updateLoops(list))
        // Destroying the screen must remove its loop, unbind the screen from the service and leave
        // the service stopped by itself. The player is freed only when the service is destroyed.
        controller.pause().stop().destroy()
        assertEquals(0, updateLoops(list))
        assertTrue(shadowOf(app).unboundServiceConnections.contains(list))
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        service.destroy()
        assertNull(PlayerService.mediaPlayer)
    }

    @Test
    fun homePlayButtonPausesAndResumes() {
        play(0)
        // A home screen built while a track plays shows the play button with the pause icon.
        val fab = Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<View>(R.id.fabPlay)
        assertEquals(View.VISIBLE to R.drawable.ic_pause_black_24dp, fab.visibility to icon(fab))
        fab.performClick()
        assertEquals(false to R.drawable.ic_play_arrow_black_24dp, PlayerService.mediaPlayer.isPlaying to icon(fab))
        fab.performClick()
        assertEquals(true to R.drawable.ic_pause_black_24dp, PlayerService.mediaPlayer.isPlaying to icon(fab))
    }
}

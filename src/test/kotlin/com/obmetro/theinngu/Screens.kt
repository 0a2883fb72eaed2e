/*
 * Shared test helpers that open a category list, read its rows, tap a row, start the player
 * service and clear the app's statics afterwards. Robolectric records started activities and
 * services instead of launching them, so each helper builds the next component from the recorded
 * intent.
 */
package com.obmetro.theinngu

import android.content.ComponentName
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.obmetro.theinngu.activities.ListActivity
import com.obmetro.theinngu.activities.MainActivity
import com.obmetro.theinngu.data.models.AppModel
import com.obmetro.theinngu.services.PlayerService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Runs what the main thread has queued, as the phone does between a user's steps. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Taps a home screen entry and opens the list screen that it starts, as a user would. */
fun openList(entry: Int): ActivityController<ListActivity> {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<View>(entry).performClick()
    // Builds the list screen from the intent that the tap recorded; idle then delivers the query
    // result posted to the main thread.
    val list = Robolectric.buildActivity(ListActivity::class.java, shadowOf(main).nextStartedActivity).setup()
    idle()
    return list
}

/** The rows that the list screen shows, each "title / category". */
fun rows(list: ListActivity): List<String> {
    val items = list.findViewById<RecyclerView>(R.id.rvItems)
    // A RecyclerView creates no children until it is measured and laid out, and the 2000 px height
    // leaves room for every row of these lists.
    items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
    items.layout(0, 0, 480, 2000)
    return (0 until items.childCount).map { items.getChildAt(it) }.map {
        "${it.findViewById<TextView>(R.id.tvTitle).text} / ${it.findViewById<TextView>(R.id.tvCategory).text}"
    }
}

/** The urls of the Kyint Sin tracks in stubs/firestore.json. */
val urls = (1..3).map { "https://example.com/theinngu/KyintSin$it.mp3" }

/**
 * Gives the phone's media the tracks' durations, then taps a row of the Kyint Sin list; as the system
 * would, starts and binds the service that the app asks for.
 */
fun playRow(row: Int): Pair<ActivityController<ListActivity>, ServiceController<PlayerService>> {
    // Pairs each url with its duration in milliseconds: 1:05, 1:05 and 1:02:05.
    urls.zip(listOf(65_000, 65_000, 3_725_000)).forEach { (url, duration) ->
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(duration, 0))
    }
    val app = RuntimeEnvironment.getApplication()
    val service = Robolectric.buildService(PlayerService::class.java).create()
    // Lets bindService reach this service's binder, since Robolectric starts no service on its
    // own.
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlayerService::class.java), service.get().onBind(null))
    val list = openList(R.id.tvKyintSin)
    tapRow(list.get(), row)
    // The tap only records a start, so the recorded intent, which carries the media list and pos,
    // is passed to onStartCommand here.
    service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 1)
    idle()
    return list to service
}

fun tapRow(list: ListActivity, row: Int) {
    // Calling rows first runs a layout pass, without which getChildAt would return null.
    rows(list)
    list.findViewById<RecyclerView>(R.id.rvItems).getChildAt(row).performClick()
}

/** What the player plays, and whether it is playing. */
fun playing() = shadowOf(PlayerService.mediaPlayer).dataSource to PlayerService.mediaPlayer.isPlaying

/** The app's statics outlive a test in Robolectric's JVM: no player for the next one. */
fun noPlayer() {
    PlayerService.mediaPlayer?.release()
    PlayerService.mediaPlayer = null
    // AppModel's serviceBound flag is also state that outlives a test, so it is cleared along with
    // the player.
    AppModel.getInstance().serviceBound = false
}

package com.obmetro.theinngu

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.obmetro.theinngu.activities.ListActivity
import com.obmetro.theinngu.activities.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs what the main thread has queued, as the phone does between a user's steps. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Taps a home screen entry and opens the list screen that it starts, as a user would. */
fun openList(entry: Int): ActivityController<ListActivity> {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<View>(entry).performClick()
    val list = Robolectric.buildActivity(ListActivity::class.java, shadowOf(main).nextStartedActivity).setup()
    idle()
    return list
}

/** The rows that the list screen shows, each "title / category". */
fun rows(list: ListActivity): List<String> {
    val items = list.findViewById<RecyclerView>(R.id.rvItems)
    items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
    items.layout(0, 0, 480, 2000)
    return (0 until items.childCount).map { items.getChildAt(it) }.map {
        "${it.findViewById<TextView>(R.id.tvTitle).text} / ${it.findViewById<TextView>(R.id.tvCategory).text}"
    }
}

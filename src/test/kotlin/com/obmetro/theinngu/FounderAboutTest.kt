/*
 * Builds the home screen for each test and checks its two ways to the founder screen, the founder
 * screen's up button and the menu's about item. The activity shadow records started activities
 * instead of launching them, so the founder screen is built by hand from the captured intent.
 */
package com.obmetro.theinngu

import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.DialogFragment
import android.support.v7.app.ActionBar
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.obmetro.theinngu.activities.FounderActivity
import com.obmetro.theinngu.activities.MainActivity
import com.obmetro.theinngu.fragments.BottomDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 2 and 3: the founder screen and the about sheet, from the home screen. */
@RunWith(RobolectricTestRunner::class)
class FounderAboutTest {

    /**
     * As a field initializer, it runs for each new test instance that JUnit creates, so every test
     * gets a fresh home screen.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun founderScreenFromEntryAndMenuGoesBackWithUp() {
        main.findViewById<TextView>(R.id.tvFounder).performClick()
        val fromEntry = shadowOf(main).nextStartedActivity
        shadowOf(main).clickMenuItem(R.id.menu_founder)
        val fromMenu = shadowOf(main).nextStartedActivity
        // Both the entry and the menu item must start FounderActivity; an intent without a
        // component fails at the !!.
        assertEquals(listOf(FounderActivity::class.java.name, FounderActivity::class.java.name), listOf(fromEntry, fromMenu).map { it.component!!.className })

        val founder = Robolectric.buildActivity(FounderActivity::class.java, fromEntry).setup().get()
        assertEquals(main.getString(R.string.about_sayardaw), founder.supportActionBar!!.title)
        // Masking with DISPLAY_HOME_AS_UP checks only that bit, whatever other display options are
        // set.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, founder.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP)
        shadowOf(founder).clickMenuItem(android.R.id.home)
        assertTrue(founder.isFinishing)
    }

    @Test
    fun aboutItemShowsTheBottomSheet() {
        // Idling first lets the toolbar's menu be built before it is read.
        idle()
        val menu = main.findViewById<Toolbar>(R.id.toolbar).menu
        assertEquals(listOf(R.id.menu_founder, R.id.menu_about), (0 until menu.size()).map { menu.getItem(it).itemId })
        shadowOf(main).clickMenuItem(R.id.menu_about)
        idle()
        // The sheet is found by the tag the home screen shows it under.
        val sheet = main.supportFragmentManager.findFragmentByTag("Custom bottom sheet") as DialogFragment
        assertTrue(sheet is BottomDialogFragment && sheet.dialog is BottomSheetDialog && sheet.dialog.isShowing)
        assertEquals(main.getString(R.string.about_app), (sheet.view as TextView).text)
    }
}

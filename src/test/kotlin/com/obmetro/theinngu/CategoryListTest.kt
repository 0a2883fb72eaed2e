/*
 * Checks the list screen against the Firestore data file. Each home entry must open its own
 * collection with the toolbar titled and the progress bar hidden. Three more cases follow: an
 * empty file, an unreadable file and an activity started with no entry. The firestore.data
 * property switches the file, and the @After hook clears it so later tests read the default file
 * again.
 */
package com.obmetro.theinngu

import android.view.View
import android.widget.TextView
import com.obmetro.theinngu.activities.ListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Job 4: each home screen entry lists its own collection. */
@RunWith(RobolectricTestRunner::class)
class CategoryListTest {

    @After
    fun defaultData() {
        System.clearProperty("firestore.data")
    }

    @Test
    fun eachEntryListsItsOwnCollectionInIdOrder() {
        val expected = listOf(
            Triple(R.id.tvKyintSin, R.string.kyint_sin, listOf("Kyint Sin 1", "Kyint Sin 2", "Kyint Sin 3")),
            Triple(R.id.tvTayardaw, R.string.tayartawmyar, listOf("Tayar Taw 1", "Tayar Taw 2")),
            Triple(R.id.tvParigan, R.string.parigan, listOf("Parikan 1", "Parikan 2")))
        for ((entry, title, titles) in expected) {
            val list = openList(entry).get()
            val category = list.getString(title)
            assertEquals(category, list.findViewById<TextView>(R.id.toolbarTitle).text)
            // Each row pairs a document title with the category text, for example "Kyint Sin 1 / "
            // followed by the kyint_sin string, in the order the rows are shown.
            assertEquals(titles.map { "$it / $category" }, rows(list))
            assertEquals(View.GONE, list.findViewById<View>(R.id.pbList).visibility)
        }
    }

    @Test
    fun emptyFailedAndMissingCategory() {
        // A file holding an empty object has no collections, so the query succeeds with no
        // documents and tvEmpty is shown.
        val empty = File.createTempFile("firestore", ".json").apply { writeText("{}"); deleteOnExit() }
        System.setProperty("firestore.data", empty.path)
        var list = openList(R.id.tvShuKwat).get()
        assertEquals(listOf<String>(), rows(list))
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.tvEmpty).visibility)
        assertEquals(View.GONE, list.findViewById<View>(R.id.pbList).visibility)

        // A path that does not exist makes the read throw, which fails the task, so the screen
        // toasts and keeps tvEmpty hidden.
        System.setProperty("firestore.data", empty.path + ".missing")
        list = openList(R.id.tvDamatay).get()
        assertEquals("Error getting documents", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, list.findViewById<View>(R.id.tvEmpty).visibility)
        assertEquals(View.GONE, list.findViewById<View>(R.id.pbList).visibility)

        System.clearProperty("firestore.data")
        // Built with no intent, as if no entry was tapped, so the title stays empty and no rows
        // appear.
        list = Robolectric.buildActivity(ListActivity::class.java).setup().get()
        idle()
        assertEquals("", list.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        assertEquals(listOf<String>(), rows(list))
    }
}

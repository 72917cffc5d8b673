/*
 * Robolectric tests of the dream list: stored rows with their titles and target dates, the add
 * button, the completed checkbox, recycling while scrolling, and the detail pane on wide screens.
 * Each test stores rows first and then starts the list through startList.
 */
package com.zenravio.mydreamnotes

import android.os.Looper
import android.widget.CheckBox
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ItemListActivityTest {

    private val db by lazy { testDb() }

    @Test
    fun listsStoredDreamsWithTitleAndTargetDate() {
        db.storeDream("Climb a mountain", "1767268800000")
        db.storeDream("Learn to sail")
        val (_, list) = startList()

        // Both stored dreams are bound, in the order they were inserted.
        assertEquals(2, list.childCount)
        val first = list.getChildAt(0)
        assertEquals("Climb a mountain", first.findViewById<TextView>(R.id.content).text.toString())
        assertEquals("Target Date  :   01/01/2026", first.findViewById<TextView>(R.id.sub_Title).text.toString())
        assertEquals("Learn to sail", list.getChildAt(1).findViewById<TextView>(R.id.content).text.toString())
    }

    @Test
    fun addInsertsARowAndOpensItsDetail() {
        db.storeDream("One")
        db.storeDream("Two")
        val (activity, _) = startList()

        activity.findViewById<android.view.View>(R.id.fab).performClick()

        val started = nextStarted(activity)
        assertEquals(ItemDetailActivity::class.java.name, started.component!!.className)
        // Two rows are stored first, so the new empty dream gets id 3, which is passed as the "id"
        // extra along with an empty title.
        assertEquals(3, started.getIntExtra("id", 0))
        assertEquals("", started.getStringExtra("dream_title"))
        assertEquals(3, db.dreamDAO().getAll().size)
    }

    @Test
    fun tickingCompletedIsStored() {
        db.storeDream("Run a marathon")
        val (_, list) = startList()

        list.getChildAt(0).findViewById<CheckBox>(R.id.completedCheckBox).performClick()

        // The checkbox's write happens off the main thread, so the test waits for the stored flag.
        waitFor { db.dreamDAO().getAll()[0].completed }
    }

    @Test
    fun scrollingKeepsEachRowsCompletedState() {
        val done = db.storeDream("Dream 0")
        done.completed = true
        db.dreamDAO().update(done)
        for (i in 1 until 30) db.storeDream("Dream $i")
        val (_, list) = startList()

        // Scrolling to the end and back makes RecyclerView reuse row views; a reused checkbox must
        // not carry one row's completed state to another row or store it.
        for (position in listOf(29, 0)) {
            list.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Gives any stray background writes time to finish before the table is checked.
        Thread.sleep(300)

        assertEquals(listOf("Dream 0"), db.dreamDAO().getAll().filter { it.completed }.map { it.dream_title })
    }

    @Test
    @Config(qualifiers = "w900dp")
    fun wideScreenShowsTappedDreamInDetailPane() {
        db.storeDream("Paint")
        val (activity, list) = startList()

        list.getChildAt(0).performClick()
        // The fragment appears only after the click is handled, so the test waits for it.
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.item_detail_container) != null }

        val fragment = activity.supportFragmentManager.findFragmentById(R.id.item_detail_container)
        assertTrue(fragment is ItemDetailFragment)
        assertEquals("Paint", fragment!!.view!!.findViewById<TextView>(R.id.dreamTxt).text.toString())
    }
}

/*
 * Helpers shared by the Robolectric tests. They open the app's database, store dreams, and wait
 * for work that the app completes on worker threads or through Volley by running the main looper
 * until a condition holds.
 */
package com.zenravio.mydreamnotes

import android.arch.persistence.room.Room
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zenravio.mydreamnotes.db.AppDB
import com.zenravio.mydreamnotes.db.Dream_Entity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's database file, opened the way the activities open it; tests may query on their thread. */
fun testDb(): AppDB = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDB::class.java, "DreamNotesDB")
    .allowMainThreadQueries().build()

/**
 * Inserts a dream with the given title and target date (empty by default) and copies the new row
 * id back, so a caller can change the entity and update the same row.
 */
fun AppDB.storeDream(title: String, targetDate: String = ""): Dream_Entity {
    val dream = Dream_Entity()
    dream.dream_title = title
    dream.target_date = targetDate
    dream.id = dreamDAO().InsertDream(dream).toInt()
    return dream
}

/** Runs the main looper until [condition] holds: the app answers from worker threads and Volley. */
fun waitFor(condition: () -> Boolean) {
    // Waits at most 10 seconds; after that check throws IllegalStateException with the message.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        // idle runs what workers posted, such as runOnUiThread blocks, and the sleep gives those
        // workers time to post.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Starts the dream list and waits until its rows are bound. */
fun startList(): Pair<ItemListActivity, RecyclerView> {
    val activity = Robolectric.buildActivity(ItemListActivity::class.java).setup().get()
    val list = activity.findViewById<RecyclerView>(R.id.item_list)
    // The adapter is set by onResume's worker, so rows appear only some time after setup.
    waitFor { list.adapter != null && list.childCount > 0 }
    return activity to list
}

/** Waits for [activity] to start another one and returns its intent. */
fun nextStarted(activity: Activity): Intent {
    // peek leaves the intent queued; nextStartedActivity then takes it, so a later call sees the
    // following start.
    waitFor { shadowOf(activity).peekNextStartedActivity() != null }
    return shadowOf(activity).nextStartedActivity
}

/** Waits for a Snackbar on [activity] and returns its text. */
fun snackbarText(activity: Activity): String {
    // The Snackbar's text view carries the support library id snackbar_text.
    waitFor { activity.window.decorView.findViewById<View>(android.support.design.R.id.snackbar_text) != null }
    return activity.window.decorView.findViewById<TextView>(android.support.design.R.id.snackbar_text).text.toString()
}

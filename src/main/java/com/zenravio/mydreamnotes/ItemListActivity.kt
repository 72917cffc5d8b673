/*
 * Lists the stored dreams and starts editing of new ones. onCreate decides two-pane mode by
 * whether the layout holds the detail container, opens the Room database and wires the add button.
 * onResume then reads all dreams on a worker thread and, back on the UI thread, sets a new adapter
 * that gets the pane mode and the database. db is assigned in onCreate, which Android always runs
 * before onResume.
 */
package com.zenravio.mydreamnotes

import android.arch.persistence.room.Room
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zenravio.mydreamnotes.db.AppDB
import com.zenravio.mydreamnotes.db.Dream_Entity

/**
 * An activity representing the list of dreams. On wide screens (res/layout-w900dp) the list and
 * the detail pane stand side by side; elsewhere a tap opens [ItemDetailActivity].
 */
class ItemListActivity : AppCompatActivity() {

    /**
     * Whether the layout holds the detail pane, i.e. the activity runs in two-pane mode.
     */
    private var twoPane: Boolean = false

    /**
     * Assigned only in onCreate; the add button's worker and onResume read it, and any read before
     * onCreate throws.
     */
    lateinit var db: AppDB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_list)

        // findViewById gives null when the layout lacks the container, so twoPane is true only
        // with the wide layout.
        twoPane = findViewById<View>(R.id.item_detail_container) != null

        // The same database as ItemDetailActivity, built the same way.
        db = Room.databaseBuilder(
            applicationContext,
            AppDB::class.java, "DreamNotesDB"
        ).fallbackToDestructiveMigration().build()

        // A new dream is inserted empty, then opened for editing; save updates it by its id.
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            Thread(Runnable {
                val dream = Dream_Entity()
                // The row id that InsertDream returns is copied into the entity, so the detail
                // screen updates this row instead of inserting another.
                dream.id = db.dreamDAO().InsertDream(dream).toInt()
                runOnUiThread { startActivity(SimpleItemRecyclerViewAdapter.detailIntent(this, dream)) }
            }).start()
        }
    }

    /**
     * The list is read again each time the screen comes to the front, so adds, edits and deletes
     * show. Room refuses the main thread, so the read runs on a worker.
     */
    override fun onResume() {
        super.onResume()
        Thread(Runnable {
            val dreams = db.dreamDAO().getAll()
            runOnUiThread {
                // A fresh adapter is set on each resume, so rows always come from the list just
                // read.
                findViewById<RecyclerView>(R.id.item_list).adapter =
                    SimpleItemRecyclerViewAdapter(this, dreams, twoPane, db)
            }
        }).start()
    }
}

/*
 * Shows and edits one stored dream, identified by the integer id extra from the launching intent.
 * On first creation it copies that id and the dream's text, date and picture extras into a new
 * ItemDetailFragment placed in item_detail_container. The save button and the confirmed delete
 * both run a Room call on a new background thread against the DreamNotesDB database built at the
 * end of onCreate. Leaving by back or by finish always reports RESULT_OK to the caller.
 */
package com.zenravio.mydreamnotes

import android.app.Activity
import android.app.AlertDialog
import android.arch.persistence.room.Room
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v4.app.NavUtils
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.zenravio.mydreamnotes.db.AppDB
import com.zenravio.mydreamnotes.db.Dream_Entity

/**
 * An activity representing a single Item detail screen.
 */
class ItemDetailActivity : AppCompatActivity() {

    /**
     * Built at the end of onCreate. The handlers reach it only after a tap, so by then it is
     * always set.
     */
    lateinit var db: AppDB
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_detail)
        setSupportActionBar(findViewById<Toolbar>(R.id.detail_toolbar))

        // Show the Up button in the action bar.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would duplicate it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            val fragment = ItemDetailFragment()
            val arguments = Bundle()
            // A missing id extra becomes 0.
            arguments.putInt("id", intent.getIntExtra("id", 0))
            arguments.putString("dream_title", intent.getStringExtra("dream_title"))
            arguments.putString("dream_notes", intent.getStringExtra("dream_notes"))
            arguments.putString("dream_reward", intent.getStringExtra("dream_reward"))
            arguments.putString("target_date", intent.getStringExtra("target_date"))
            arguments.putString("dream_picture", intent.getStringExtra("dream_picture"))
            arguments.putString("reward_picture", intent.getStringExtra("reward_picture"))
            fragment.arguments = arguments

            supportFragmentManager.beginTransaction()
                .add(R.id.item_detail_container, fragment)
                .commit()
        }

        // The update runs on a separate thread because Room rejects database access on the main
        // thread by default.
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { view ->
            Thread(Runnable {

                // The target date button's tag holds the chosen date. With no tag the save is
                // refused.
                if (findViewById<Button>(R.id.targetDateBtn).tag == null) {
                    Snackbar.make(view, "Target date is null", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show()
                } else {

                    // Missing picture tags become empty strings, so toString below never sees
                    // null.
                    var dreamPic = findViewById<ImageView>(R.id.dreamDetailsImageView).tag ?: ""
                    var rewardPic = findViewById<ImageView>(R.id.rewardImageView).tag ?: ""

                    Log.d(this@ItemDetailActivity.toString(), "id=" + intent.getIntExtra("id", 0))
                    Log.d(
                        this@ItemDetailActivity.toString(),
                        "completed:" + intent.getBooleanExtra("completed", false)
                    )

                    // The completed flag comes from the launching intent, not from the screen, so
                    // saving keeps whatever value the caller passed, or false if it passed none.
                    save(
                        intent.getIntExtra("id", 0),
                        findViewById<EditText>(R.id.dreamTxt).text.toString(),
                        findViewById<EditText>(R.id.notesTxt).text.toString(),
                        findViewById<EditText>(R.id.rewardTxt).text.toString(),
                        findViewById<Button>(R.id.targetDateBtn).tag.toString(),
                        dreamPic.toString(),
                        rewardPic.toString(),
                        intent.getBooleanExtra("completed", false)
                    )

                    Snackbar.make(view, "Dream saved successfully", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show()

                }
            }).start()
        }

        findViewById<FloatingActionButton>(R.id.fabDel).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                onDeletePressed()
            }
        })

        // fallbackToDestructiveMigration drops and recreates the tables when the schema version
        // changes without a migration, and the stored dreams are lost.
        db = Room.databaseBuilder(
            applicationContext,
            AppDB::class.java, "DreamNotesDB"
        ).fallbackToDestructiveMigration().build()
    }

    /**
     * The caller gets RESULT_OK with an empty Intent whichever way the screen closes.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK, Intent() )
        super.onBackPressed()
    }

    override fun finish() {
        setResult(Activity.RESULT_OK, Intent() )
        super.finish()
    }

    /**
     * Builds a complete Dream_Entity from the arguments and passes it to the DAO's update. Every
     * stored field is overwritten, so an empty argument replaces the saved value. Room forbids
     * this call on the main thread, so callers run it on a worker thread. Exceptions are printed
     * and swallowed, and the caller is not told.
     */
    fun save(id:Int, title: String, notes: String, reward: String, targetDate : String, dreamPicture : String, rewardPicture:String, completedCheckBox: Boolean) {
        Log.d("@Dhr", "id=" + id)
        Log.d("@Dhr", "completedCheckBox=" + completedCheckBox)
        try {

            val dream_entity = Dream_Entity()

            dream_entity.id = id
            dream_entity.dream_title = title
            dream_entity.dream_notes = notes
            dream_entity.dream_reward = reward
            dream_entity.target_date = targetDate
            dream_entity.dream_picture = dreamPicture
            dream_entity.reward_picture = rewardPicture
            dream_entity.completed = completedCheckBox
            db.dreamDAO().update(dream_entity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only YES deletes, on a new thread. No just closes the dialog.
     */
    fun onDeletePressed() {
        val alertDialog = AlertDialog.Builder(this)

        // Setting Dialog Title
        alertDialog.setTitle("Delete Dream")

        // Setting Dialog Message
        alertDialog.setMessage("Do you want to delete the dream?")

        // On pressing YES button
        alertDialog.setPositiveButton(
            "YES",
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    Thread(Runnable {

                        Log.d(this@ItemDetailActivity.toString(), "id=" + intent.getIntExtra("id", 0))

                        delete(
                            intent.getIntExtra("id", 0)
                        )
                    }).start()
                }
            })

        // On pressing No button
        alertDialog.setNegativeButton(
            "No",
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {

                }
            })

        // Showing Alert Message
        alertDialog.show()
    }

    /**
     * The entity carries only the id, and its other fields keep their defaults. The screen closes
     * only after the DAO delete returns, and the finish override then reports RESULT_OK. If the
     * delete throws, the exception is printed and the screen stays open.
     */
    fun delete(id:Int) {
        Log.d("@Dhr", "id=" + id)

        try {

            val dream_entity = Dream_Entity()

            dream_entity.id = id

            db.dreamDAO().delete(dream_entity)

            finish()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            // This ID represents the Home or Up button. In the case of this
            // activity, the Up button is shown. Use NavUtils to allow users
            // to navigate up one level in the application structure.
            NavUtils.navigateUpTo(this, Intent(this, ItemListActivity::class.java))
            // Returning true marks the Up press as handled, so it is not passed on to the
            // superclass.
            true
        }
        else -> super.onOptionsItemSelected(item)
    }
}

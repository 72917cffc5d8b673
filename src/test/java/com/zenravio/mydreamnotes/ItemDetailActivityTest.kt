/*
 * Robolectric tests of the dream detail screen, each reaching it as a user would. A test stores a
 * dream in the database the app opens, starts the list, taps the first row and builds
 * ItemDetailActivity from the intent that the list started. Helpers drive the date picker and the
 * picture-source dialog. The tests then press save or delete and check the Snackbar text, the
 * stored row and what a reopened screen shows.
 */
package com.zenravio.mydreamnotes

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ItemDetailActivityTest {

    /**
     * Built on first use by testDb, which opens the same database file that the activities use.
     */
    private val db by lazy { testDb() }

    /** Opens the first dream from the list, as a tap does. */
    private fun openFromList(): ActivityController<ItemDetailActivity> {
        // startList returns only after rows are bound, so child 0 exists.
        val (list, rows) = startList()
        rows.getChildAt(0).performClick()
        // Under Robolectric the tap only records the intent, so the detail activity is built from
        // it here; setup takes it through create, start and resume.
        return Robolectric.buildActivity(ItemDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup()
    }

    private fun pickDate(activity: Activity, year: Int, month: Int, day: Int) {
        activity.findViewById<Button>(R.id.targetDateBtn).performClick()
        // The dialog that the date button has just shown; the cast throws if the button opened
        // anything else.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs what the button click queued on the main looper, so the date listener has updated
        // the button before the test reads it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Chooses gallery (0) or camera (1) in "Select Action" and answers the picture request. */
    private fun givePicture(activity: ItemDetailActivity, button: Int, choice: Int, result: Intent?, code: Int = Activity.RESULT_OK) {
        activity.findViewById<Button>(button).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Select Action", shadowOf(dialog).title.toString())
        // Picks the item by position: 0 leads to a gallery pick and 1 to the camera, as the next
        // assertion checks.
        shadowOf(dialog).clickOnItem(choice)
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(if (choice == 0) Intent.ACTION_PICK else MediaStore.ACTION_IMAGE_CAPTURE, request.action)
        // Delivers the result to onActivityResult under the request's own request code; cancelled
        // cases pass RESULT_CANCELED with null data.
        shadowOf(activity).receiveResult(request, code, result)
    }

    @Test
    fun saveWithoutDateWritesNothing() {
        db.storeDream("Fly")
        val detail = openFromList().get()
        detail.findViewById<EditText>(R.id.dreamTxt).setText("Fly higher")

        // No date was picked, so save must stop at the date check.
        detail.findViewById<View>(R.id.fab).performClick()

        assertEquals("Target date is null", snackbarText(detail))
        // The stored title is unchanged, which shows that nothing was written.
        assertEquals("Fly", db.dreamDAO().getAll()[0].dream_title)
    }

    @Test
    fun datedSaveStoresTheFieldsAndReopensWithThem() {
        db.storeDream("Fly")
        val detail = openFromList().get()
        assertEquals("Fly", detail.findViewById<EditText>(R.id.dreamTxt).text.toString())
        detail.findViewById<EditText>(R.id.dreamTxt).setText("Fly a plane")
        detail.findViewById<EditText>(R.id.notesTxt).setText("Lessons first")
        detail.findViewById<EditText>(R.id.rewardTxt).setText("A trip")
        // DatePickerDialog months are zero-based, so the button shows one more than the month
        // passed here.
        pickDate(detail, 2027, 2, 9)
        assertEquals("09/03/2027", detail.findViewById<Button>(R.id.targetDateBtn).text.toString())

        detail.findViewById<View>(R.id.fab).performClick()

        assertEquals("Dream saved successfully", snackbarText(detail))
        val saved = db.dreamDAO().getAll()[0]
        assertEquals(listOf("Fly a plane", "Lessons first", "A trip"), listOf(saved.dream_title, saved.dream_notes, saved.dream_reward))
        // The button's tag holds the date in its stored form, and save writes exactly that value
        // as target_date.
        assertEquals(detail.findViewById<Button>(R.id.targetDateBtn).tag, saved.target_date)
        val reopened = openFromList().get()
        assertEquals("Lessons first", reopened.findViewById<EditText>(R.id.notesTxt).text.toString())
        assertEquals("09/03/2027", reopened.findViewById<Button>(R.id.targetDateBtn).text.toString())
    }

    @Test
    fun cameraAndGalleryPicturesAreSavedAndShownInTheList() {
        // A target date is stored up front so that save gets past the date check.
        db.storeDream("Garden", "1767268800000")
        val detail = openFromList().get()
        val picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // A camera result without an output file carries its bitmap in the "data" extra, as
        // ACTION_IMAGE_CAPTURE returns it.
        givePicture(detail, R.id.dreamPicBtn, 1, Intent().putExtra("data", picture))
        val picked = File(RuntimeEnvironment.getApplication().cacheDir, "picked.jpg")
        // A gallery result is a Uri, so a real JPEG is written for it to point at.
        picked.outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        givePicture(detail, R.id.rewardPicBtn, 0, Intent().setData(Uri.fromFile(picked)))

        detail.findViewById<View>(R.id.fab).performClick()
        // Called only to wait until the save has finished.
        snackbarText(detail)

        val saved = db.dreamDAO().getAll()[0]
        for (path in listOf(saved.dream_picture, saved.reward_picture)) {
            // Both pictures must end up as non-empty files under a mydreamnotes folder; the path
            // is the failure message.
            assertTrue(path, path.contains("/mydreamnotes/") && File(path).length() > 0)
        }
        val (_, rows) = startList()
        assertNotNull(rows.getChildAt(0).findViewById<ImageView>(R.id.dreamImageView).drawable)
        val reopened = openFromList().get()
        assertEquals(saved.reward_picture, reopened.findViewById<ImageView>(R.id.rewardImageView).tag)
    }

    @Test
    fun deletedPictureFilesAndCancelledCameraKeepTheScreenAndPaths() {
        val dream = db.storeDream("Sail")
        val gone = File(RuntimeEnvironment.getApplication().cacheDir, "gone.jpg").path
        dream.dream_picture = gone
        dream.reward_picture = gone
        db.dreamDAO().update(dream)
        ShadowBitmapFactory.setAllowInvalidImageData(false) // decodeFile answers null, as on a device
        val detail = openFromList().get()

        // Cancelled camera requests come back with null data and must neither crash the screen nor
        // replace the stored paths.
        givePicture(detail, R.id.dreamPicBtn, 1, null, Activity.RESULT_CANCELED)
        givePicture(detail, R.id.rewardPicBtn, 1, null, Activity.RESULT_CANCELED)

        // The tag keeps the stored path even though the file is missing and cannot be decoded.
        assertEquals(gone, detail.findViewById<ImageView>(R.id.dreamDetailsImageView).tag)
        assertEquals(gone, detail.findViewById<ImageView>(R.id.rewardImageView).tag)
    }

    @Test
    fun deleteAsksAndOnlyYesDeletes() {
        db.storeDream("Dive")
        val detail = openFromList().get()

        detail.findViewById<View>(R.id.fabDel).performClick()
        val no = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Delete Dream", shadowOf(no).title.toString())
        // No must leave the row in place and the screen open.
        no.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertEquals(1, db.dreamDAO().getAll().size)
        assertTrue(!detail.isFinishing)

        detail.findViewById<View>(R.id.fabDel).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // The delete finishes asynchronously, so the test waits for finish() before checking the
        // result code and the table.
        waitFor { detail.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        assertEquals(0, db.dreamDAO().getAll().size)
    }

    @Test
    fun saveStillWorksAfterRecreate() {
        db.storeDream("Swim", "1767268800000")
        // recreate destroys and rebuilds the activity, as a configuration change does; save must
        // still reach the same row.
        val detail = openFromList().recreate().get()
        detail.findViewById<EditText>(R.id.dreamTxt).setText("Swim across")

        detail.findViewById<View>(R.id.fab).performClick()

        assertEquals("Dream saved successfully", snackbarText(detail))
        assertEquals("Swim across", db.dreamDAO().getAll()[0].dream_title)
    }
}

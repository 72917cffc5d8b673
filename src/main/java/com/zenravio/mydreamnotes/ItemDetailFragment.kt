/*
 * Shows one dream record in editable fields, with two images and a target-date button, and lets
 * the user replace either image from the gallery or camera and pick a new date. onCreate builds
 * item from the fragment arguments, and onCreateView copies it into the views, so onCreate must
 * run first. A picture button opens showPictureDialog, which starts another activity with a
 * request code that encodes both the target image and the source. onActivityResult saves the
 * returned bitmap through saveImage, shows it, and puts the file path in the ImageView's tag.
 * Edits are never written back into item: the current picture paths and the chosen date are kept
 * only in the views' tags.
 */
package com.zenravio.mydreamnotes

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import com.zenravio.mydreamnotes.db.Dream_Entity

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * A fragment showing and editing the details of a single dream.
 */
class ItemDetailFragment : Fragment() {

    /**
     * Assigned only in onCreate, and only when the arguments hold ARG_ITEM_ID. onCreateView reads
     * it unconditionally, so without that key it throws UninitializedPropertyAccessException.
     */
    lateinit var item : Dream_Entity
    private lateinit var rootView : View
    /**
     * Request codes encode target and source together: 3 and 4 are the dream image from gallery
     * and camera, 5 and 6 the reward image. onActivityResult dispatches on them.
     */
    private val DREAM_GALLERY = 3
    private val DREAM_CAMERA = 4
    private val REWARD_GALLERY = 5
    private val REWARD_CAMERA = 6
    /**
     * These select which image a picture action targets; the launch helpers treat any value other
     * than DREAM as reward.
     */
    private val DREAM = 1
    private val REWARD = 2
    companion object {
        private var REQUEST_SELECT_IMAGE_IN_ALBUM = 1
        /**
         * Appended to the external storage root to form the folder that saveImage writes into.
         */
        private var IMAGE_DIRECTORY = "/mydreamnotes"
        /**
         * Argument keys read in onCreate.
         */
        const val ARG_ITEM_ID = "id"
        const val ARG_ITEM_COMPLETED = "completed"
        const val ARG_ITEM_DREAM_TITLE = "dream_title"
        const val ARG_ITEM_DREAM_NOTES = "dream_notes"
        const val ARG_ITEM_DREAM_REWARD = "dream_reward"
        const val ARG_ITEM_DREAM_PICTURE = "dream_picture"
        const val ARG_ITEM_REWARD_PICTURE = "reward_picture"
        const val ARG_ITEM_TARGET_DATE = "target_date"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {

            if (it.containsKey(ARG_ITEM_ID)) {
                // The ?. calls skip setting the title when there is no activity or the layout has
                // no toolbar_layout.
                activity?.findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)?.title = it.get(ARG_ITEM_DREAM_TITLE).toString()

                // Build the dream entity from the fragment arguments.
                item = Dream_Entity()
                // A missing id defaults to 0.
                item.id = it.getInt(ARG_ITEM_ID,0)
                // Each value goes through toString, so a missing key gives the text "null" rather
                // than null.
                item.dream_title = it.get(ARG_ITEM_DREAM_TITLE).toString()
                item.dream_notes = it.get(ARG_ITEM_DREAM_NOTES).toString()
                item.dream_reward = it.get(ARG_ITEM_DREAM_REWARD).toString()
                // Expected to hold epoch milliseconds as text, because onCreateView parses it with
                // toLong.
                item.target_date = it.get(ARG_ITEM_TARGET_DATE).toString()
                item.dream_picture = it.get(ARG_ITEM_DREAM_PICTURE).toString()
                item.reward_picture = it.get(ARG_ITEM_REWARD_PICTURE).toString()

                Log.d("@Dhr", "pic=" + item.dream_picture)


            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        rootView = inflater.inflate(R.layout.item_detail, container, false)

        rootView.findViewById<EditText>(R.id.dreamTxt).setText(item.dream_title)
        rootView.findViewById<EditText>(R.id.notesTxt).setText(item.dream_notes)
        rootView.findViewById<EditText>(R.id.rewardTxt).setText(item.dream_reward)



        Log.d("@Dhr", item.dream_picture)
        // The text "null" from a missing argument also passes this check. decodeFile then returns
        // null for a path it cannot decode, and setImageBitmap(null) leaves the view empty.
        if(!item.dream_picture.isNullOrEmpty()) {
            val imgFile = File(item.dream_picture)
            Log.d("@Dhr", imgFile.exists().toString())
            val myBitmap = BitmapFactory.decodeFile(imgFile.path)
            Log.d("@Dhr", myBitmap?.height.toString())

            rootView.findViewById<ImageView>(R.id.dreamDetailsImageView).setImageBitmap(myBitmap)
            // The tag carries the current picture path, and onActivityResult overwrites it after
            // saving a new image.
            rootView.findViewById<ImageView>(R.id.dreamDetailsImageView).tag = item.dream_picture
        }

        Log.d("@Dhr", item.reward_picture)
        if(!item.reward_picture.isNullOrEmpty()) {

            val imgFile = File(item.reward_picture)
            Log.d("@Dhr", imgFile.exists().toString())
            val myBitmap = BitmapFactory.decodeFile(imgFile.path)
            Log.d("@Dhr", myBitmap?.height.toString())

            rootView.findViewById<ImageView>(R.id.rewardImageView).setImageBitmap(myBitmap)
            rootView.findViewById<ImageView>(R.id.rewardImageView).tag = item.reward_picture
        }

        rootView.findViewById<Button>(R.id.dreamPicBtn).setOnClickListener {
            showPictureDialog(DREAM)
        }
        rootView.findViewById<Button>(R.id.rewardPicBtn).setOnClickListener {
            showPictureDialog(REWARD)
        }

        // A target_date that is not numeric makes toLong throw. The exception is caught, so the
        // button keeps its layout text and gets no tag.
        try {
            val date = Date(item.target_date.toLong())
            val formatter = SimpleDateFormat("dd/MM/yyy")

            rootView.findViewById<Button>(R.id.targetDateBtn).text = formatter.format(date)
            rootView.findViewById<Button>(R.id.targetDateBtn).tag = item.target_date
        } catch(e:Exception){
        }

        // The picker opens on today's date, not on the stored target date.
        rootView.findViewById<Button>(R.id.targetDateBtn).setOnClickListener {
            val c = Calendar.getInstance()
            val year = c.get(Calendar.YEAR)
            val month = c.get(Calendar.MONTH)
            val day = c.get(Calendar.DAY_OF_MONTH)

            val dpd = DatePickerDialog(activity, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                // Display Selected date in textbox
                val c = Calendar.getInstance()
                c.set(year, monthOfYear, dayOfMonth)
                // Stored in the same millisecond-string form as item.target_date.
                rootView.findViewById<Button>(R.id.targetDateBtn).tag = c.timeInMillis.toString()

                var date = Date(c.timeInMillis)
                var formatter = SimpleDateFormat("dd/MM/yyy")

                rootView.findViewById<Button>(R.id.targetDateBtn).text = formatter.format(date)

            }, year, month, day)
            dpd.show()
        }

        return rootView
    }


    /**
     * The item order fixes the mapping: index 0 picks from the gallery, index 1 uses the camera.
     * reqType is passed through to either helper.
     */
    private fun showPictureDialog(reqType :Int) {
        val pictureDialog = AlertDialog.Builder(activity)
        pictureDialog.setTitle("Select Action")
        val pictureDialogItems = arrayOf("Select photo from gallery", "Capture photo from camera")
        pictureDialog.setItems(pictureDialogItems
        ) { dialog, which ->
            when (which) {
                0 -> choosePhotoFromGallary(reqType)
                1 -> takePhotoFromCamera(reqType)
            }
        }
        pictureDialog.show()
    }

    fun choosePhotoFromGallary(reqType: Int) {
        // The picked image's content URI comes back in data.data.
        val galleryIntent = Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

        if(reqType == DREAM)
            startActivityForResult(galleryIntent, DREAM_GALLERY)
        else
            startActivityForResult(galleryIntent, REWARD_GALLERY)
    }

    private fun takePhotoFromCamera(reqType: Int) {
        // No output URI is given, so the camera app returns only a small bitmap in the "data"
        // extra, which onActivityResult reads.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        if(reqType == DREAM)
            startActivityForResult(intent, DREAM_CAMERA)
        else
            startActivityForResult(intent, REWARD_CAMERA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The gallery branches check only that data is non-null. The camera branches require
        // RESULT_OK.
        if (requestCode == DREAM_GALLERY) {
            if (data != null) {

                val contentURI = data.data
                try {
                    // getBitmap loads the full image from the content URI. On IOException a
                    // "Failed!" toast appears and the view and tag stay unchanged.
                    val bitmap = MediaStore.Images.Media.getBitmap(activity!!.contentResolver, contentURI)
                    // If the write fails, saveImage returns "", and that empty string becomes the
                    // tag.
                    val path = saveImage(bitmap!!)
                    Toast.makeText(activity, "Image Saved!" + path, Toast.LENGTH_SHORT).show()
                    rootView.findViewById<ImageView>(R.id.dreamDetailsImageView).setImageBitmap(bitmap)
                    rootView.findViewById<ImageView>(R.id.dreamDetailsImageView).tag = path

                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(activity, "Failed!", Toast.LENGTH_SHORT).show()
                }

            }

        } else if (requestCode == DREAM_CAMERA && resultCode == Activity.RESULT_OK) {
            // The !! operators and the cast throw if the result carries no extras or no bitmap
            // under "data".
            val thumbnail = data!!.extras!!.get("data") as Bitmap
            val path = saveImage(thumbnail)
            Toast.makeText(activity, "Image Saved!" + path, Toast.LENGTH_SHORT).show()
            rootView.findViewById<ImageView>(R.id.dreamDetailsImageView).setImageBitmap(thumbnail)
            rootView.findViewById<ImageView>(R.id.dreamDetailsImageView).tag = path
        } else if(requestCode == REWARD_GALLERY){
            if (data != null) {

                val contentURI = data.data
                try {
                    val bitmap = MediaStore.Images.Media.getBitmap(activity!!.contentResolver, contentURI)
                    val path = saveImage(bitmap!!)
                    Toast.makeText(activity, "Image Saved!" + path, Toast.LENGTH_SHORT).show()
                    rootView.findViewById<ImageView>(R.id.rewardImageView).setImageBitmap(bitmap)
                    rootView.findViewById<ImageView>(R.id.rewardImageView).tag = path

                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(activity, "Failed!", Toast.LENGTH_SHORT).show()
                }
            }
        } else if (requestCode == REWARD_CAMERA && resultCode == Activity.RESULT_OK) {
            val thumbnail = data!!.extras!!.get("data") as Bitmap
            val path = saveImage(thumbnail)
            Toast.makeText(activity, "Image Saved!" + path, Toast.LENGTH_SHORT).show()
            rootView.findViewById<ImageView>(R.id.rewardImageView).setImageBitmap(thumbnail)
            rootView.findViewById<ImageView>(R.id.rewardImageView).tag = path
        }
    }
    /**
     * Compresses the bitmap to JPEG at quality 90 in memory, then writes it to a file named after
     * the current milliseconds plus ".jpg" under the app folder. It returns the absolute path, or
     * "" when an IOException occurs.
     */
    fun saveImage(myBitmap: Bitmap):String {
        val bytes = ByteArrayOutputStream()
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        val imageDirectory = File(
                (Environment.getExternalStorageDirectory()).toString() + IMAGE_DIRECTORY)
        Log.d("fee", imageDirectory.toString())
        // The result of mkdirs is not checked. If the folder cannot be made, the file calls below
        // throw an IOException, which is caught.
        if (!imageDirectory.exists()) {

            imageDirectory.mkdirs()
        }

        try {
            Log.d("heel", imageDirectory.toString())
            val f = File(imageDirectory, ((Calendar.getInstance()
                    .timeInMillis).toString() + ".jpg"))
            f.createNewFile()
            val fo = FileOutputStream(f)
            // use closes the stream even when write throws.
            fo.use { it.write(bytes.toByteArray()) }
            // Asks the media scanner to index the new file as image/jpeg so that it shows up in
            // media queries. The null callback means the scan result is ignored.
            MediaScannerConnection.scanFile(activity,
                    arrayOf(f.path),
                    arrayOf("image/jpeg"), null)
            Log.d("TAG", "File Saved::--->" + f.absolutePath)

            return f.absolutePath
        } catch (e1: IOException) {
            e1.printStackTrace()
        }

        return ""
    }

    fun selectImageInAlbum() {
        val intent = Intent().apply {
            type = "image/*"
            // Any image type is accepted through a content chooser.
            action = Intent.ACTION_GET_CONTENT
        }
        // Checks first that some app can handle the intent, so nothing is launched when none can.
        if (intent.resolveActivity(activity!!.packageManager) != null) {
            startActivityForResult(intent, REQUEST_SELECT_IMAGE_IN_ALBUM)
        }
    }
}

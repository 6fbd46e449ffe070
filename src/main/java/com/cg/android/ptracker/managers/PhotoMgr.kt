/*
 * Launches the camera or the gallery picker for a photo, and turns a chosen image upright
 * according to its EXIF data. takePictureWithCamera creates an empty JPEG file and shares it
 * through a FileProvider URI as the camera's output. It returns that URI, which the caller must
 * keep, because the result arrives later in onActivityResult. rotateImage reads the EXIF
 * orientation from a URI and returns a rotated copy of the decoded bitmap, or null.
 */
package com.cg.android.ptracker.managers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import com.cg.android.ptracker.R
import com.cg.android.ptracker.StartApp
import com.cg.android.ptracker.getBitmap
import java.io.File
import java.io.IOException
import java.io.InputStream

object PhotoMgr {


    /**
     * Returns null when no app handles the capture intent or the file cannot be created; nothing
     * is launched then, so no onActivityResult follows for requestCode.
     */
    fun takePictureWithCamera(activity: Activity, requestCode: Int) : Uri? {

        var newTempURI : Uri? = null

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)


        if (takePictureIntent.resolveActivity(activity.packageManager) != null) {
            // null when the file could not be created
            val photoFile: File? = try {

                // if the interface is called from fragment instead of activity
                // then replace activity param by activity.getApplicationContext()
                createImageFile(activity.applicationContext)
            } catch (ex: Exception) {
                // Error occurred while creating the File
                null
            }


            if (photoFile != null) {
                // The authority must match a FileProvider declared in the manifest whose paths
                // cover this file; otherwise getUriForFile throws, and that exception is not
                // caught here.
                newTempURI = FileProvider.getUriForFile(
                    activity.applicationContext
                        , "com.cg.android.ptracker.export.provider"
                        , photoFile
                )


                // The camera writes the full-size image into this URI, so the caller reads the
                // photo from the returned URI and not from the result Intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, newTempURI)


                //avoid launching the passcode activity when returning from the take photo activity
                StartApp.mustBypassPasscodeActivity = true

                ActivityCompat.startActivityForResult(activity, takePictureIntent, requestCode, null)
            }
        }

        return newTempURI
    }


    @Throws(IOException::class)
    private fun createImageFile(context : Context): File {
        // Create an image file name
        val imageFileName = "IMG"
        val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // Inserts a generated unique part between the prefix and the suffix, for example
        // IMG6284013975.jpg, so each call creates a new empty file.
        return File.createTempFile(
            imageFileName, /* prefix */
            ".jpg", /* suffix */
                storageDir /* directory */
        )
    }

    /**
     * context must be an AppCompatActivity, because the method casts it to one; the chosen image's
     * URI returns as the result Intent's data under requestCode.
     */
    fun selectPhotoFromGallery(context : Context, requestCode: Int) {

        val selectImageIntent = Intent(Intent.ACTION_PICK)
        selectImageIntent.type = context.getString(R.string.intent_type_select_image)

        //avoid launching the passcode activity when returning from the gallery activity
        StartApp.mustBypassPasscodeActivity = true
        (context as AppCompatActivity).startActivityForResult(selectImageIntent, requestCode)


    }

    /**
     * Gives null for a null URI or an undecodable image, and also when any Exception or
     * OutOfMemoryError occurs, since both are caught without action.
     */
    fun rotateImage(context : Context, imageUri: Uri?): Bitmap? {


        if (imageUri != null) {
            try {

                var rotatedBitmap: Bitmap?
                var orientation: Int?
                var rotationAngle = 0.0f

                // This stream is used only to read EXIF and is closed by use; the pixels are
                // decoded separately below.
                val input: InputStream? = context.contentResolver.openInputStream(imageUri)
                val ei: ExifInterface? =
                    if (input != null)
                        input.use { ExifInterface(it) }
                    else null


                // A missing tag yields ORIENTATION_NORMAL, and a null ei leaves orientation null;
                // in both cases the angle stays 0.
                orientation = ei?.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
                )

                // Only plain rotations change the angle; mirrored and transposed orientations keep
                // 0.
                if (orientation != null) {
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        rotationAngle = 90.0f
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        rotationAngle = 180.0f
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        rotationAngle = 270.0f
                    }
                }


                val bounds = imageUri.getBitmap(context)


                if (bounds != null) {
                    val matrix = Matrix()
                    matrix.postRotate(rotationAngle)
                    // For 90 or 270 degrees the width and height swap, so a 4000x3000 source comes
                    // back as 3000x4000; filter=true smooths the resampling.
                    rotatedBitmap = Bitmap.createBitmap(
                        bounds,
                        0,
                        0,
                        bounds.width,
                        bounds.height,
                        matrix,
                        true
                    )
                    return rotatedBitmap
                }
                return null

            } catch (eOOM: OutOfMemoryError) {
            } catch (ex: Exception) {
            }
        }

        return null

    }
}

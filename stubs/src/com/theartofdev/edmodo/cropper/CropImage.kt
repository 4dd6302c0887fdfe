// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper), not served for AndroidX: only the members
// this app calls; CropImageActivity does the crop.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    const val CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204

    /** Crops [source]; without one, CropImageActivity first lets the user pick an image. */
    @JvmStatic
    fun activity(source: Uri? = null) = ActivityBuilder(source)

    /** The result of a RESULT_OK crop: its data is the cropped image's file uri. */
    @JvmStatic
    fun getActivityResult(data: Intent) = ActivityResult(requireNotNull(data.data) { "no cropped image in the result" })

    class ActivityBuilder(private val source: Uri?) {
        fun start(activity: Activity) = activity.startActivityForResult(intent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE)

        fun start(context: Context, fragment: Fragment) =
            fragment.startActivityForResult(intent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE)

        private fun intent(context: Context) = Intent(context, CropImageActivity::class.java).setData(source)
    }

    /**
     * Holds only the uri; the library's result also carries the error and the crop rectangle.
     */
    class ActivityResult(val uri: Uri)
}

// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper), not served for AndroidX: the crop screen,
// reduced to a centre square crop written to a cache file (no UI).
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.File

class CropImageActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return // recreated while the picker is open: its result still arrives
        val source = intent.data
        if (source != null) crop(source)
        else startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val picked = data?.data
        if (requestCode == PICK_REQUEST && resultCode == RESULT_OK && picked != null) return crop(picked)
        setResult(RESULT_CANCELED)
        finish()
    }

    private fun crop(source: Uri) {
        val image = runCatching { contentResolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it) } }.getOrNull()
        if (image == null) {
            // Unlike the library, whose error result intent carries the exception that failed,
            // this stub sets the error code with no intent, so a caller gets no detail about why
            // decoding failed.
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
        } else {
            val side = minOf(image.width, image.height)
            val square = Bitmap.createBitmap(image, (image.width - side) / 2, (image.height - side) / 2, side, side)
            val file = File(cacheDir, "cropped_${System.currentTimeMillis()}.jpg")
            file.outputStream().use { square.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setResult(RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        finish()
    }

    private companion object {
        const val PICK_REQUEST = 1
    }
}

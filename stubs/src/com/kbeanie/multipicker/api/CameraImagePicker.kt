// Stand-in for MultiPicker (com.kbeanie.multipicker), whose served 1.1.31 does not fit AndroidX: only what this app calls.
package com.kbeanie.multipicker.api

import android.content.Intent
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File

/** Camera picker: the camera (request 4222) writes into a new cache file, whose path [pickImage] returns. */
class CameraImagePicker(fragment: Fragment) : ImagePicker(fragment) {
    private var path = ""

    fun pickImage(): String {
        val file = newFile("camera")
        val context = fragment.requireContext()
        // a content uri of the app's FileProvider (its paths must cover the cache dir): a camera cannot get a file uri
        val output = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
        val capture = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        fragment.startActivityForResult(capture, REQUEST_CODE)
        path = file.path
        return path
    }

    /** Restores the output path after the picker was recreated (e.g. the app was killed while the camera ran). */
    fun reinitialize(path: String) {
        this.path = path
    }

    override fun submit(data: Intent?) {
        val file = File(path)
        if (file.length() > 0) deliver(file) else fail("The camera wrote no picture to $path")
    }

    companion object {
        const val REQUEST_CODE = 4222
    }
}

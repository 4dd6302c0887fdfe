// Stand-in for MultiPicker (com.kbeanie.multipicker), whose served 1.1.31 does not fit AndroidX: only what this app calls.
package com.kbeanie.multipicker.api

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import java.io.File

/** Gallery picker: [submit] takes the picked image's result (request 3111) and copies it to a cache file. */
open class ImagePicker(protected val fragment: Fragment) {
    private var callback: ImagePickerCallback? = null

    fun setImagePickerCallback(callback: ImagePickerCallback) {
        this.callback = callback
    }

    open fun submit(data: Intent?) {
        val picked = data?.data ?: return fail("No image was picked")
        val copy = newFile("picked")
        try {
            fragment.requireContext().contentResolver.openInputStream(picked)!!.use { input -> copy.outputStream().use { input.copyTo(it) } }
        } catch (e: Exception) {
            return fail("Cannot read $picked: $e")
        }
        // Calls back at once on the caller's thread; the library first processes on a worker
        // thread.
        deliver(copy)
    }

    protected fun deliver(file: File) {
        callback?.onImagesChosen(mutableListOf(ChosenImage(Uri.fromFile(file).toString())))
    }

    protected fun newFile(prefix: String) = File(fragment.requireContext().cacheDir, "${prefix}_${System.currentTimeMillis()}.jpg")

    protected fun fail(message: String) {
        callback?.onError(message)
    }
}

// Stand-in for MultiPicker (com.kbeanie.multipicker), whose served 1.1.31 does not fit AndroidX: only what this app calls.
package com.kbeanie.multipicker.api.callbacks

import com.kbeanie.multipicker.api.entity.ChosenImage

interface ImagePickerCallback {
    fun onImagesChosen(images: MutableList<ChosenImage>?)
    fun onError(message: String?)
}

// Stand-in for MultiPicker (com.kbeanie.multipicker), whose served 1.1.31 does not fit AndroidX: only what this app calls.
package com.kbeanie.multipicker.api.entity

/** [queryUri]: where the chosen image can be read (a file uri of the picker's own copy). */
class ChosenImage(val queryUri: String)

// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), a jar no registry serves:
// only the members this app calls.
package com.google.android.youtube.player

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog

enum class YouTubeInitializationResult {
    /** The only failure of the stand-in: initialize() got a blank developer key. */
    DEVELOPER_KEY_INVALID;

    /**
     * Fixed false, unlike the real API.
     */
    val isUserRecoverableError: Boolean get() = false

    fun getErrorDialog(activity: Activity, requestCode: Int): Dialog = AlertDialog.Builder(activity).setMessage(name).create()
}

/*
 * Checks and requests Android runtime permissions for an activity or a fragment, whichever was
 * given to the constructor. requestPermissions drops the permissions already granted, then either
 * reports success at once or asks the system for the rest. The owner must forward its
 * onRequestPermissionsResult to this object, which turns the result into a granted or a denied
 * callback. Callbacks reach the owner only if the owner itself implements OnPermissionResponse.
 */
package com.talrora.leaderboard.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Runtime permissions for an activity or a fragment
 * The owner must implement [OnPermissionResponse] and forward its onRequestPermissionsResult here
 */
class PermissionUtils private constructor(private val activity: Activity?, private val fragment: Fragment?) {

    constructor(activity: Activity) : this(activity, null)

    constructor(fragment: Fragment) : this(null, fragment)

    /**
     * Looked up on each access; an owner that does not implement the interface gets no callbacks,
     * and no error is raised.
     */
    private val listener: OnPermissionResponse?
        get() = (activity ?: fragment) as? OnPermissionResponse

    /**
     * Calls onPermissionGranted at once when all are granted, else asks for the missing ones
     */
    fun requestPermissions(permissions: Array<String>, requestCode: Int) {
        // The public constructors set exactly one of activity and fragment, so the !! holds;
        // requireContext throws if the fragment is not attached.
        val context: Context = activity ?: fragment!!.requireContext()
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray()
        // Example: with CAMERA already granted, asking for CAMERA and READ_EXTERNAL_STORAGE
        // requests only READ_EXTERNAL_STORAGE; with both granted, onPermissionGranted runs and no
        // dialog appears.
        when {
            missing.isEmpty() -> listener?.onPermissionGranted(requestCode)
            // Asking through the fragment sends the result to the fragment's
            // onRequestPermissionsResult instead of the activity's.
            fragment != null -> fragment.requestPermissions(missing, requestCode)
            else -> ActivityCompat.requestPermissions(activity!!, missing, requestCode)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {
        // An empty grantResults, as when the request is cancelled, counts as denied, and one
        // refusal among several permissions denies the whole request.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            listener?.onPermissionGranted(requestCode)
        } else {
            listener?.onPermissionDenied(requestCode)
        }
    }

    interface OnPermissionResponse {
        fun onPermissionGranted(requestCode: Int)
        fun onPermissionDenied(requestCode: Int)
    }

    companion object {
        /**
         * Camera, plus storage where the platform still grants it (below Android 13)
         */
        val REQUEST_CAMERA_GALLERY_PERMISSION: Array<String> =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) else arrayOf(Manifest.permission.CAMERA)

        /**
         * Callers pass these codes in with the matching arrays above and get the same code back in
         * the callbacks.
         */
        const val REQUEST_CODE_CAMERA_GALLERY_PERMISSION = 1001

        val REQUEST_READ_PHONE_PERMISSION: Array<String> = arrayOf(Manifest.permission.READ_PHONE_STATE)

        const val REQUEST_CODE_READ_PHONE_STATE_PERMISSION = 1002
    }
}

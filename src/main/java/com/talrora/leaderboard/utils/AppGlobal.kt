/*
 * Stateless helpers in a companion object: network and install checks, alert dialogs, text checks,
 * image downloads, YouTube id parsing, opening apps or their store page, signing-key hashing and
 * date formatting. The two download helpers share openConnection and its timeouts, and they block
 * the calling thread. Server dates go through one private parser and are reformatted with fixed
 * patterns, so bad input reaches callers as ParseException.
 */
package com.talrora.leaderboard.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Base64
import android.util.Patterns
import android.view.ContextThemeWrapper
import android.webkit.MimeTypeMap

import com.talrora.leaderboard.R

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Common helpers of the app
 */
class AppGlobal {

    companion object {

        const val tag: String = "AppGlobal"

        private const val SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"
        private const val DATE_FORMAT = "yyyy-MM-dd"
        /**
         * In milliseconds, used for both the connect and read timeouts: 30 seconds each.
         */
        private const val TIMEOUT_MILLIS = 30_000

        @Suppress("DEPRECATION")
        fun isNetworkConnected(context: Context): Boolean {
            // A missing service counts as offline; activeNetworkInfo is null when there is no
            // default network, which also gives false.
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
            return cm.activeNetworkInfo?.isConnected == true
        }

        fun alertDialog(activity: Activity, message: String) {
            // A finishing activity can no longer show a window, so the dialog is skipped.
            if (activity.isFinishing) return
            AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                .show()
        }

        /**
         * Whitespace-only text counts as empty, e.g. "  " gives true.
         */
        fun isEmpty(value: String?): Boolean = value == null || value.trim().isEmpty()

        /**
         * Leading and trailing spaces are dropped before matching the platform's pattern.
         */
        fun isEmailValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()

        fun isAppInstalled(context: Context, packageName: String): Boolean {
            return try {
                // Flag 0 asks for basic info only; any package the package manager cannot find
                // gives false.
                context.packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        private fun openConnection(url: String): HttpURLConnection {
            // The cast holds for http and https urls; other schemes throw ClassCastException,
            // which both callers catch.
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            return connection
        }

        /**
         * Downloads an image; call it off the main thread
         * @return null when it cannot be had
         */
        fun getBitmap(@Suppress("UNUSED_PARAMETER") context: Context, url: String): Bitmap? {
            return try {
                val connection = openConnection(url)
                try {
                    // use closes the stream even when decoding fails. decodeStream returns null
                    // for data it cannot decode, and that null is returned.
                    connection.inputStream.use { BitmapFactory.decodeStream(it) }
                } finally {
                    // disconnect runs after the stream is closed, on success and failure alike.
                    connection.disconnect()
                }
            } catch (e: Exception) {
                AppLogger.e(tag, e)
                null
            }
        }

        /**
         * Downloads an image into the cache dir (shared through the FileProvider); call it off the main thread
         * @return the file (left empty when the download fails)
         */
        fun getSaveImageFile(activity: Activity, url: String): File {
            // The extension comes from the url, e.g. a url ending in photo.png gives
            // share_image.png, and no extension gives share_image.jpg.
            val extension = MimeTypeMap.getFileExtensionFromUrl(url)
            // The file name is fixed, so each call overwrites the previously shared image.
            val file = File(activity.cacheDir, "share_image." + if (extension.isNullOrEmpty()) "jpg" else extension)
            try {
                val connection = openConnection(url)
                try {
                    // Bytes are copied without decoding, so the original image format is kept.
                    connection.inputStream.use { input -> FileOutputStream(file).use { input.copyTo(it) } }
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                AppLogger.e(tag, e)
                // Writing zero bytes replaces any partial download, so callers still get a file,
                // of length 0.
                file.writeBytes(ByteArray(0))
            }
            return file
        }

        /**
         * @return the video id of a YouTube url (or of a bare id), "" when there is none
         */
        fun getValidYoutubeVideoId(url: String): String {
            val trimmed = url.trim()
            // An 11-character string from the allowed set is taken as a bare id and returned
            // unchanged.
            if (Regex("[A-Za-z0-9_-]{11}").matches(trimmed)) return trimmed
            // Finds the id after youtu.be/, watch?v= (also after other query parameters), embed/,
            // v/, shorts/ or live/. E.g. watch?list=X&v= followed by 11 id characters yields those
            // 11.
            val match = Regex(
                "(?:youtu\\.be/|youtube(?:-nocookie)?\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/|shorts/|live/))([A-Za-z0-9_-]{11})"
            ).find(trimmed)
            // Group 1 holds the id; no match gives an empty string.
            return match?.groupValues?.get(1) ?: ""
        }

        fun openApp(context: Context, packageName: String) {
            // Null when the package is missing or has no launcher activity; then the store page
            // opens instead.
            val intent = context.packageManager.getLaunchIntentForPackage(packageName)
            if (intent == null) {
                openPlaystore(context, packageName)
                return
            }
            startActivity(context, intent)
        }

        /**
         * Opens the store page of the app: Play Store app, else the web page
         */
        fun openPlaystore(context: Context, packageName: String) {
            try {
                startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (e: ActivityNotFoundException) {
                try {
                    startActivity(
                        context,
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                    )
                } catch (ex: ActivityNotFoundException) {
                    AppLogger.e(tag, ex)
                }
            }
        }

        private fun startActivity(context: Context, intent: Intent) {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // the platform throws.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * Logs the key hash of the signing certificate (for the Facebook console)
         */
        @Suppress("DEPRECATION")
        fun printHashKey(context: Context) {
            try {
                // Each signature of the app's own package is hashed separately.
                val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                info.signatures?.forEach { signature ->
                    val md = MessageDigest.getInstance("SHA")
                    md.update(signature.toByteArray())
                    AppLogger.d(tag, "printHashKey() Hash Key: " + Base64.encodeToString(md.digest(), Base64.NO_WRAP))
                }
            } catch (e: Exception) {
                AppLogger.e(tag, e)
            }
        }

        /**
         * Always two decimals with a dot, whatever the device locale, e.g. 7.5 gives "7.50" and
         * 3.14159 gives "3.14".
         */
        fun formatAmount(amount: Double): String = String.format(Locale.US, "%.2f", amount)

        @Throws(ParseException::class)
        private fun parseServerDate(date: String): Date =
            SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(date) ?: throw ParseException(date, 0)

        /**
         * "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd"
         */
        @Throws(ParseException::class)
        fun setDateFormat(date: String): String? = SimpleDateFormat(DATE_FORMAT, Locale.US).format(parseServerDate(date))

        /**
         * Today as "yyyy-MM-dd"
         */
        val currentDateAndTime: String
            get() = SimpleDateFormat(DATE_FORMAT, Locale.US).format(Date())

        /**
         * "yyyy-MM-dd HH:mm:ss" to its time, e.g. "04:30 PM"
         */
        @Throws(ParseException::class)
        fun setTimeFormat(date: String): String = SimpleDateFormat("hh:mm a", Locale.US).format(parseServerDate(date))

        /**
         * @param month zero based
         * @return the short month name, e.g. "Jan"
         */
        fun setDOBFormat(year: Int, month: Int, day: Int): String {
            // Fields not set, such as the time, keep their current values. Only the month is
            // formatted, so year and day matter only through lenient roll-over, e.g. month 0 and
            // day 32 yield "Feb".
            val calendar = Calendar.getInstance()
            calendar.set(year, month, day)
            // The default locale is used here, so the month name follows the device language.
            return SimpleDateFormat("MMM", Locale.getDefault()).format(calendar.time)
        }

        /**
         * Themed context for the loader dialog
         */
        fun setDialogTheme(activity: Activity): Context = ContextThemeWrapper(activity, R.style.DialogTheme)
    }
}

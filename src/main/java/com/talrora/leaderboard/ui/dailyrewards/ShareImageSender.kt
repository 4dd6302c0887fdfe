/*
 * Runs as a function on the activity. It hides the loader, exposes the downloaded file through the
 * app's FileProvider authority and starts an ACTION_SEND intent limited to the task's package,
 * with the offer text as EXTRA_TEXT. When no activity in that package accepts the intent, three
 * known package names get a not-installed toast and any other package gets nothing.
 */
package com.talrora.leaderboard.ui.dailyrewards

import android.content.ActivityNotFoundException
import android.content.Intent

import androidx.core.content.FileProvider

import com.talrora.leaderboard.R

import java.io.File

/**
 * Sends [file] together with the selected offer text to the app named by the task's package.
 */
internal class ShareImageSender(
    private val task: ShareImageTask,
    private val file: File
    ) : (ReferInformationActivity) -> Unit {

    override fun invoke(target: ReferInformationActivity) {
        task.activity.hideLoader()
        // The authority must match the declared provider, and the file must sit under a path that
        // provider shares, else getUriForFile throws IllegalArgumentException.
        val photoURI = FileProvider.getUriForFile(task.activity, "com.talrora.leaderboard.provider", file)
        val shareBody = Intent(Intent.ACTION_SEND)
        shareBody.type = "text/plain"
        shareBody.setPackage(task.packageName)
        shareBody.putExtra(Intent.EXTRA_STREAM, photoURI)
        shareBody.putExtra(Intent.EXTRA_TEXT, task.activity.infoModel?.offer_text)
        // Lets the receiving app open the content URI without storage permission of its own.
        shareBody.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareBody.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

        shareBody.type = "image/*"

        try {
            // setPackage means only that app can receive it; if no activity matches,
            // ActivityNotFoundException is thrown.
            task.activity.startActivity(shareBody)
        } catch (e: ActivityNotFoundException) {
            when (task.packageName) {
                "com.whatsapp" -> {
                    val message = task.activity.resources.getString(R.string.whatsapp_app_not_installed_msg)
                    task.activity.toast(message, true)
                }

                "com.instagram.android" -> {
                    val message = task.activity.resources.getString(R.string.instagram_app_not_installed_msg)
                    task.activity.toast(message, true)
                }

                "com.twitter.android" -> {
                    val message = task.activity.resources.getString(R.string.twitter_app_not_installed_msg)
                    task.activity.toast(message, true)
                }
            }

        }

    }
}

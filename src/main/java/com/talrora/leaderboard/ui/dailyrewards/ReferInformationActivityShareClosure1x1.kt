package com.talrora.leaderboard.ui.dailyrewards

import android.content.ActivityNotFoundException
import android.content.Intent

import androidx.core.content.FileProvider

import com.talrora.leaderboard.R

import java.io.File

/**
 * Sends [file] together with the selected offer text to the app named by the outer closure's package.
 */
internal class ReferInformationActivityShareClosure1x1(
    private val outer: ReferInformationActivityShareClosure,
    private val file: File
    ) : (ReferInformationActivity) -> Unit {

    override fun invoke(target: ReferInformationActivity) {
        outer.activity.hideLoader()
        val photoURI = FileProvider.getUriForFile(outer.activity, "com.talrora.leaderboard.provider", file)
        val shareBody = Intent(Intent.ACTION_SEND)
        shareBody.type = "text/plain"
        shareBody.setPackage(outer.packageName)
        shareBody.putExtra(Intent.EXTRA_STREAM, photoURI)
        shareBody.putExtra(Intent.EXTRA_TEXT, outer.activity.infoModel?.offer_text)
        shareBody.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareBody.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

        shareBody.type = "image/*"

        try {
            outer.activity.startActivity(shareBody)
        } catch (e: ActivityNotFoundException) {
            when (outer.packageName) {
                "com.whatsapp" -> {
                    val message = outer.activity.resources.getString(R.string.whatsapp_app_not_installed_msg)
                    outer.activity.toast(message, true)
                }

                "com.instagram.android" -> {
                    val message = outer.activity.resources.getString(R.string.instagram_app_not_installed_msg)
                    outer.activity.toast(message, true)
                }

                "com.twitter.android" -> {
                    val message = outer.activity.resources.getString(R.string.twitter_app_not_installed_msg)
                    outer.activity.toast(message, true)
                }
            }

        }

    }
}

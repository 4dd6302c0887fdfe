package com.talrora.leaderboard.ui.dailyrewards

import android.app.Activity
import com.talrora.leaderboard.utils.AppGlobal
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

// Saves the share image in the background, then passes the file on to the UI thread.
internal class ShareImageTask(val activity: ReferInformationActivity, val host: Activity, val packageName: String) :
    Function1<AnkoAsyncContext<ReferInformationActivity>, Unit> {

    override fun invoke(asyncContext: AnkoAsyncContext<ReferInformationActivity>) {
        // invoke runs off the UI thread, so the loader is shown through runOnUiThread.
        activity.runOnUiThread { activity.showLoader() }
        // getSaveImageFile blocks on the network, so it must stay on this background thread.
        val fileUri = AppGlobal.getSaveImageFile(activity, activity.shareImage)
        asyncContext.uiThread(ShareImageSender(this, fileUri))
    }
}

/*
 * Handles taps in a popup menu owned by MainActivity by mapping the tapped item's id to an action.
 * Most items open another activity, Rate Us opens the app's store page, and logout first asks for
 * confirmation through the activity's shared confirm dialog.
 */
package com.talrora.leaderboard.ui.main

import android.content.Intent
import android.net.Uri
import android.view.MenuItem

import androidx.appcompat.widget.PopupMenu

import com.talrora.leaderboard.R
import com.talrora.leaderboard.ui.contactus.ContactUsActivity
import com.talrora.leaderboard.ui.dailyrewards.ReferInformationActivity
import com.talrora.leaderboard.ui.faq.FAQActivity
import com.talrora.leaderboard.ui.invite.ReferEarnActivity
import com.talrora.leaderboard.ui.startsurvey.StartSurveyActivity
import com.talrora.leaderboard.ui.surveypartner.SurveyPartnerActivity

import org.jetbrains.anko.startActivity

internal class MainMenuClickListener(
    val activity: MainActivity
) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // A null item or an id not listed here matches no branch and does nothing.
        when (item?.itemId) {
            R.id.itemSurveyStart -> {
                activity.startActivity<StartSurveyActivity>()
            }
            R.id.itemInvite -> {
                activity.startActivity<ReferEarnActivity>()
            }

            R.id.itemDailyRewards -> {
                activity.startActivity<ReferInformationActivity>()
            }
            R.id.itemRateUs -> {
                // The store URL is built from the running app's own package name rather than a
                // fixed id.
                activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id=${activity.packageName}"
                        )
                    )
                )
            }
            R.id.itemFaq -> {
                activity.startActivity<FAQActivity>()
            }
            R.id.itemLogout -> {
                // Inside run, a plain this means the activity, so the qualified
                // this@MainMenuClickListener is needed to hand this listener to
                // LogoutConfirmClick.
                activity.run {
                    activity.commonConfirmDialog(activity, LogoutConfirmClick(this@MainMenuClickListener),
                        activity.getString(R.string.logout_confirm), false)
                }
            }
            R.id.itemContactUs -> {
                activity.startActivity<ContactUsActivity>()
            }
            R.id.itemSurveyPartner -> {
                activity.startActivity<SurveyPartnerActivity>()
            }
        }
        // True is returned for every item, including unmatched ones, so the click is always
        // reported as handled.
        return true
    }
}

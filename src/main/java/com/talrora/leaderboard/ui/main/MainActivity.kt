/*
 * Hosts the main screen, made of a navigation host with four bottom tab icons (survey, recharge,
 * wallet, profile), a banner carousel loaded from the network, a popup menu and a notification
 * shortcut. onCreate finds the nav controller, requests banners and wires the click listeners,
 * then routes an optional "extra_type" intent extra to a browser link, another activity or a tab.
 * Tab state lives in the icons themselves: setDefault re-enables and un-highlights all four, and
 * each open method disables and highlights one before navigating, so setDefault must run first.
 * Once banners arrive, a timer pages the carousel every three seconds.
 */
package com.talrora.leaderboard.ui.main

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.MenuCompat
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.findNavController

import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.ApplicationBannerResponse
import com.talrora.leaderboard.data.network.model.BannerModel
import com.talrora.leaderboard.data.network.model.CommonResponse
import com.talrora.leaderboard.ui.base.BaseActivity
import com.talrora.leaderboard.ui.contactus.ContactUsActivity
import com.talrora.leaderboard.ui.dailyrewards.DailyRewardsActivity
import com.talrora.leaderboard.ui.invite.ReferEarnActivity
import com.talrora.leaderboard.ui.notification.NotificationActivity
import com.talrora.leaderboard.ui.surveypartner.SurveyPartnerActivity

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_main.*

import org.jetbrains.anko.browse
import org.jetbrains.anko.startActivity

class MainActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created by autoStartBanner and cancelled in onDestroy, or by its own task once the activity
     * is finishing.
     */
    internal var timer: Timer? = null
    /**
     * Assigned only when the banner response holds at least one banner; the timer and banner
     * clicks that read it exist only after that assignment.
     */
    internal lateinit var bannerAdapter: BannerAdapter
    private var navController: NavController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Kept so onBackPressed can read the current destination; the open methods look the
        // controller up again through findNavController.
        navController = Navigation.findNavController(this, R.id.navHostFragment)
        applicationBanner()
        clickListener()
        Log.e("tag", "points++" + pref.userRewardPoint.toString())

        if (intent.hasExtra("extra_type")) {
            // extra_value holds a URL for custom_link and a survey id for bonus_score; an empty
            // value makes both of those cases do nothing.
            val surveyId = if (intent.getStringExtra("extra_value").isNotEmpty())
                intent.getStringExtra("extra_value") else ""
            // Types not listed here are ignored. survey_complete, my_history and recharge all open
            // the wallet tab, not the recharge tab.
            when (intent.getStringExtra("extra_type")) {
                "custom_link" -> if (surveyId.isNotEmpty()) {
                    browse(surveyId)
                }
                "bonus_score" -> if (surveyId.isNotEmpty()) {
                    setDefault()
                    val bundle = Bundle()
                    // The survey fragment must read the id under this same string-resource key.
                    bundle.putString(getString(R.string.app_survey_id), surveyId)
                    openSurvey(bundle)
                }

                "withdraw_request" -> {
                    startActivity<NotificationActivity>("extra_msg" to intent.getStringExtra("extra_msg"))
                }

                "nt_admin_message" -> {
                    startActivity<NotificationActivity>("extra_msg" to intent.getStringExtra("extra_msg"))
                }
                "daily_reward" -> {
                    startActivity<DailyRewardsActivity>()
                }
                "invite" -> {
                    startActivity<ReferEarnActivity>()
                }
                "partner_game" -> {
                    startActivity<SurveyPartnerActivity>()
                }

                "contact_us" -> {
                    startActivity<ContactUsActivity>()
                }

                "my_profile" -> {
                    setDefault()
                    openProfile()
                }
                "survey_complete" -> {
                    setDefault()
                    openWallet()
                }
                "my_history" -> {
                    setDefault()
                    openWallet()
                }
                "recharge" -> {
                    setDefault()
                    openWallet()
                }
            }
        }
    }

    private fun showUpdateDialog() {
        val dialog = Dialog(this, R.style.DialogTheme)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layoutInflater.inflate(R.layout.dialog_app_update, null))
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        val background = ColorDrawable(Color.TRANSPARENT)
        val margin = 20
        // Replaces the plain transparent background set above with a transparent inset, leaving a
        // 20-pixel margin on every side of the full-width dialog.
        val insetDrawable = InsetDrawable(background, margin)
        dialog.window?.setBackgroundDrawable(insetDrawable)

        var tvOk = dialog.findViewById<TextView>(R.id.tvOk)

        tvOk.setOnClickListener(DismissDialogClick(dialog))
        dialog.show()
    }

    private fun clickListener() {
        // Tab icons use onClick, which resets the tab highlighting; the menu and notification
        // icons use onClickListener, which leaves the tabs untouched.
        ivSurvey.setOnClickListener(onClick)
        ivRecharge.setOnClickListener(onClick)
        ivWallet.setOnClickListener(onClick)
        ivProfile.setOnClickListener(onClick)
        ivMore.setOnClickListener(onClickListener)
        ivNotification.setOnClickListener(onClickListener)
    }

    private fun showPopup(v: View) {
        val wrapper = ContextThemeWrapper(this, R.style.popupMenuStyle)
        val popup = PopupMenu(wrapper, v)
        popup.inflate(R.menu.servemenu)
        popup.setOnMenuItemClickListener(MainMenuClickListener(this))
        // for menu divider
        MenuCompat.setGroupDividerEnabled(popup.menu, true)
        // The cast to MenuBuilder lets a MenuPopupHelper show the menu with icons forced visible;
        // the helper shows it, not popup.show.
        val menu = popup.menu as MenuBuilder
        val menuHelper = MenuPopupHelper(this, menu, v)
        menuHelper.setForceShowIcon(true)
        menuHelper.show()
    }

    /**
     * Because the selected tab's icon is disabled, tapping the current tab fires nothing and does
     * not navigate again.
     */
    val onClick = View.OnClickListener {
        setDefault()
        when (it.id) {
            R.id.ivSurvey -> {
                openSurvey(Bundle())
            }
            R.id.ivProfile -> {
                openProfile()
            }
            R.id.ivRecharge -> {
                openRecharge()
            }
            R.id.ivWallet -> {
                openWallet()
            }
        }
    }

    /**
     * Must be called before any open method; otherwise two icons could stay highlighted or
     * disabled at once.
     */
    fun setDefault() {
        ivSurvey.isEnabled = true
        ivRecharge.isEnabled = true
        ivWallet.isEnabled = true
        ivProfile.isEnabled = true

        ivSurvey.setImageResource(R.drawable.survey_unselect)
        ivProfile.setImageResource(R.drawable.profile_unselect)
        ivWallet.setImageResource(R.drawable.wallet_unselect)
        ivRecharge.setImageResource(R.drawable.recharge_unselect)
    }

    private fun openSurvey(bundle: Bundle) {
        ivSurvey.isEnabled = false
        ivSurvey.setImageResource(R.drawable.survey_select)
        findNavController(R.id.navHostFragment).navigate(R.id.surveyFragment, bundle)
    }

    private fun openRecharge() {
        ivRecharge.isEnabled = false
        ivRecharge.setImageResource(R.drawable.recharge_select)
        findNavController(R.id.navHostFragment).navigate(R.id.rechargeFragment)
    }

    private fun openProfile() {
        ivProfile.isEnabled = false
        ivProfile.setImageResource(R.drawable.profile_select)
        findNavController(R.id.navHostFragment).navigate(R.id.profileFragment)
    }

    private fun openWallet() {
        ivWallet.isEnabled = false
        ivWallet.setImageResource(R.drawable.wallet_select)
        findNavController(R.id.navHostFragment).navigate(R.id.walletFragment)
    }

    /**
     * Back never pops the nav back stack. From any tab other than survey it jumps to the survey
     * tab. For example, wallet goes to survey, and a second back finishes the activity.
     */
    override fun onBackPressed() {
        ivSurvey.isEnabled = true
        ivRecharge.isEnabled = true
        ivWallet.isEnabled = true
        ivProfile.isEnabled = true
        // When there is no current destination, the else branch runs and navigates to survey.
        if (navController?.currentDestination != null && navController?.currentDestination!!.id == R.id.surveyFragment) {
            finish()
            super.onBackPressed()
        } else {
            ivSurvey.setImageResource(R.drawable.survey_select)
            ivProfile.setImageResource(R.drawable.profile_unselect)
            ivWallet.setImageResource(R.drawable.wallet_unselect)
            ivRecharge.setImageResource(R.drawable.recharge_unselect)
            findNavController(R.id.navHostFragment).navigate(R.id.surveyFragment)
        }
    }

    /**
     * Also serves the banner items, whose views have the id llLayout and carry their adapter
     * position as an Int tag.
     */
    private val onClickListener = View.OnClickListener {
        when {

            it.id == R.id.ivMore -> {
                showPopup(ivMore)
            }

            it.id == R.id.ivNotification -> {
                startActivity<NotificationActivity>()
            }

            it.id == R.id.llLayout -> {
                val position: Int = it.tag as Int
                val resData: BannerModel = bannerAdapter.getItem(position)
                // Only type "0" banners act. Tab characters are stripped from the link before it
                // is opened with ACTION_VIEW, and any exception, such as no app to handle it, is
                // caught and printed.
                when (resData.type) {
                    "0" -> {
                        if (!resData.link.isNullOrEmpty()) {
                            try {
                                Log.e("tag", "link++" + resData.link.replace("\t", ""))
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(resData.link.replace("\t", ""))))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Empty on purpose, since all clicks go through the onClick and onClickListener properties
     * instead.
     */
    override fun onClick(v: View?) {}

    private fun autoStartBanner() { //auto start of viewpager
        timer = Timer()
        // The task runs on the timer's own thread, so the page change is posted to the pager's UI
        // thread.
        val timerTask = object : TimerTask() {
            override fun run() {
                if (!isFinishing) {
                    viewPagerBanner.post {
                        // Wraps around at the end. With 3 banners, page 2 moves to (2 + 1) % 3 =
                        // 0.
                        viewPagerBanner.currentItem = (viewPagerBanner.currentItem + 1) % bannerAdapter.count
                    }
                } else timer?.cancel()
            }
        }
        // The first advance comes 3000 ms after start, then every 3000 ms.
        timer?.schedule(timerTask, 3000, 3000)
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }


    private fun applicationBanner() {
        // Passes true both to callApi and to the failure handler. The subscription is added to
        // mCompositeDisposable, and a null result from callApi skips the subscribe.
        callApi(requestInterface.applicationBanner(), true)?.subscribe(
            { response ->
                onGetApplicationBanner(response)
            },
            { throwable ->
                onResponseFailure(throwable, true)
            })?.also { mCompositeDisposable.add(it) }
    }

    private fun onGetApplicationBanner(resp: CommonResponse) {
        // onResponse(true) runs before the data is parsed, whether or not any banners come back.
        onResponse(true)
        Log.e("tag", "data" + resp.rawData)
        val request = resp.getData(ApplicationBannerResponse::class.java)
        // With an empty list, no adapter or timer is created and the carousel stays empty.
        if (request.banners.size != 0) {

            bannerAdapter = BannerAdapter(request.banners, onClickListener)
            viewPagerBanner.adapter = bannerAdapter
            indicator.setViewPager(viewPagerBanner)
            autoStartBanner()
        }
    }
}

/*
 * Runs a two-day app task screen where the user installs an app, then gives like or dislike
 * feedback on day one and day two, each day earning coupons. The MoreApps record comes in as a
 * serializable intent extra, and its application_install_days value (0, 1 or 2) decides through
 * setData which sections stay visible. Every tap goes through onClick. A feedback tap sends an
 * encrypted request in giveDayWiseReward, and onCompletedReward then advances the day count,
 * stores the new point total, refreshes the sections and publishes the updated record on RxBus.
 * Most click branches read appData directly, so they expect the extra to have been present.
 */
package com.talrora.leaderboard.ui.appsurvey

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.os.bundleOf

import com.makeramen.roundedimageview.RoundedImageView
import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.CommonResponse
import com.talrora.leaderboard.data.network.model.MoreAppReward
import com.talrora.leaderboard.data.network.model.MoreApps
import com.talrora.leaderboard.ui.base.BaseActivity
import com.talrora.leaderboard.ui.base.RxBus
import com.talrora.leaderboard.utils.AppLogger
import com.talrora.leaderboard.utils.GlideApp

import java.util.HashMap

class AppSurveyActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set only in init when the "data_more_app" extra exists; isValidToGiveReward is the only
     * place that checks isInitialized before using it.
     */
    lateinit var appData: MoreApps
    /**
     * Together with isDisLike, records which button of a like/dislike pair is shown active; the
     * day-one and day-two pairs share these two flags.
     */
    private var isLike: Boolean = false
    private var isDisLike = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_survey)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.app_survey)
        init()
        clickListener()
    }

    private fun init() {
        if (intent.hasExtra("data_more_app")) {
            appData = intent.getSerializableExtra("data_more_app") as MoreApps
            GlideApp.with(this).load(appData.logo).into(findViewById<RoundedImageView>(R.id.rivAppLogo))
            findViewById<TextView>(R.id.tvAppName).text = appData.title
            // Shows the result of adding day1_coupon and day2_coupon as the task's total credit.
            findViewById<TextView>(R.id.tvCredit).text =
                (appData.day1_coupon + appData.day2_coupon).toString()
            // Hides the sections of days already completed, based on application_install_days.
            setData()
            findViewById<TextView>(R.id.tvFirstCredit).text = appData.day1_coupon.toString()
            findViewById<TextView>(R.id.tvSecondCredit).text = appData.day2_coupon.toString()

            setData()
        }
    }

    private fun clickListener() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivDisLike).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivLike).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivLikeFirst).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivDisLikeFirst).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivSave).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivDownloadApp).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCopyKeyword).setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> onBackPressed()
            // The like and dislike buttons each pass the clicked view first and its partner
            // second, with "1" meaning like and "0" meaning dislike.
            R.id.ivDisLike ->
                isValidToGiveReward("0", v as ImageView, findViewById(R.id.ivLike))

            R.id.ivLike ->
                isValidToGiveReward("1", v as ImageView, findViewById(R.id.ivDisLike))

            R.id.ivSave -> {
                // Suggestions are accepted only after both days are done (install days equal 2); a
                // non-empty entry clears the field and shows a success toast.
                if (appData.application_install_days == 2) {
                    if (findViewById<EditText>(R.id.etSuggestion).text.toString().isNotEmpty()) {
                        findViewById<EditText>(R.id.etSuggestion).setText("")
                        toast(getString(R.string.suggestion_send_succ), false)
                    } else {
                        toast(getString(R.string.suggestion_empty), true)
                    }
                } else {
                    toast(getString(R.string.compl_task_alert), true)
                }
            }
            R.id.ivDownloadApp -> {
                // The day-one feedback row is revealed only once the target package is actually
                // installed on the device.
                if (isAppInstalled(this, appData.package_name)) {
                    completeFeedbackForFirstTask()
                } else {
                    toast(getString(R.string.first_task_alert), true)
                }
            }
            R.id.tvCopyKeyword -> {
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clip is labelled with this app's name and holds the task keyword.
                val clip = ClipData.newPlainText(getString(R.string.app_name), appData.keyword)
                clipboard.setPrimaryClip(clip)
                toast(getString(R.string.copied), false)
            }

            // Day-one feedback requests the reward right away, with no day check, and then toggles
            // the first pair's icons.
            R.id.ivDisLikeFirst -> {
                giveDayWiseReward("0", true)
                setDisLike(findViewById(R.id.ivLikeFirst), findViewById(R.id.ivDisLikeFirst))
            }
            R.id.ivLikeFirst -> {
                giveDayWiseReward("1", true)
                setLikeClick(v as ImageView, findViewById(R.id.ivDisLikeFirst))
            }
        }
    }

    /**
     * Acts as a toggle: tapping dislike while it is already active switches the pair to like, so
     * two dislike taps in a row end with like shown active.
     */
    private fun setDisLike(ivLike: ImageView, ivDisLike: ImageView) {
        if (isDisLike) {
            isLike = true
            isDisLike = false
            ivDisLike.setImageResource(R.drawable.deactive_unlike_btn)
            ivLike.setImageResource(R.drawable.active_like_btn)
        } else {
            ivDisLike.setImageResource(R.drawable.active_unlike_btn)
            ivLike.setImageResource(R.drawable.deactive_like_btn)
            isLike = false
            isDisLike = true
        }
    }

    /**
     * Mirror of setDisLike: tapping like while like is active flips the pair to dislike.
     */
    private fun setLikeClick(ivLike: ImageView, ivDisLike: ImageView) {
        if (isLike) {
            isLike = false
            isDisLike = true
            ivDisLike.setImageResource(R.drawable.active_unlike_btn)
            ivLike.setImageResource(R.drawable.deactive_like_btn)
        } else {
            ivDisLike.setImageResource(R.drawable.deactive_unlike_btn)
            ivLike.setImageResource(R.drawable.active_like_btn)
            isLike = true
            isDisLike = false
        }
    }


    /**
     * The parameter names do not match their roles: disLike is always the clicked view and like is
     * its partner. The calls below reorder them so each setter receives (ivLike, ivDisLike).
     */
    private fun isValidToGiveReward(type: String, disLike: ImageView, like: ImageView) {
        // On day 0 the message depends on whether the download button is still visible, meaning
        // the install step is not yet confirmed, or was hidden by completeFeedbackForFirstTask,
        // meaning day-one feedback is pending.
        if (this::appData.isInitialized && appData.application_install_days != null && appData.application_install_days == 0) {
            if (findViewById<ImageView>(R.id.ivDownloadApp).visibility == View.VISIBLE) {
                toast(getString(R.string.first_task_alert), true)
            } else {
                toast(getString(R.string.first_task_feedback_alert), true)
            }
        } else {

            if (this::appData.isInitialized && appData.application_install_days != null && appData.application_install_days == 1) {
                // Day-two feedback needs application_install_date to be at least 1; otherwise the
                // second-task alert is shown. A day count of 2 or null falls through with no
                // action.
                if (appData.application_install_date != null && appData.application_install_date!! >= 1) {
                    // The icons toggle before the install check, so they change even when the
                    // reward request is then refused because the app was uninstalled.
                    if (type == "1") setLikeClick(disLike, like) else setDisLike(like, disLike)
                    if (isAppInstalled(this, appData.package_name)) {
                        giveDayWiseReward(type, false)
                    } else
                        toast(getString(R.string.app_uninstalled_alert), true)
                } else {
                    toast(getString(R.string.second_task_alert), true)
                }
            }
        }
    }

    /**
     * A day count of 1 hides the day-one section, and 2 hides both; 0 or null leaves the layout as
     * inflated.
     */
    private fun setData() {
        if (appData.application_install_days != null && appData.application_install_days == 1) {
            taskFirstDone()
        } else if (appData.application_install_days != null && appData.application_install_days == 2) {
            taskTwoDone()
        }
    }

    private fun completeFeedbackForFirstTask() {
        // INVISIBLE keeps the button's space in the layout, and isValidToGiveReward reads this
        // visibility to choose its alert.
        findViewById<ImageView>(R.id.ivDownloadApp).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.llFirsDayFeedback).visibility = View.VISIBLE
    }

    private fun taskFirstDone() {
        findViewById<TextView>(R.id.tvFirstCredit).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llFirsDayFeedback).visibility = View.GONE
        findViewById<ImageView>(R.id.ivDownloadApp).visibility = View.GONE
        findViewById<TextView>(R.id.tvCompleted).visibility = View.VISIBLE
    }

    private fun taskTwoDone() {
        // Day two being done implies day one is done, so the day-one section is hidden first.
        taskFirstDone()
        findViewById<TextView>(R.id.tvSecondCredit).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llFeedBaskSecond).visibility = View.GONE
        findViewById<TextView>(R.id.tvCompletedSecond).visibility = View.VISIBLE
    }

    @SuppressLint("CheckResult")
    private fun giveDayWiseReward(likeType: String, isFirst: Boolean) {
        // Parameter keys come from string resources, and the whole map is encrypted before being
        // handed to the request.
        val map = HashMap<String, String>()
        map[getString(R.string.param_app_id)] = appData.id.toString()
        map[getString(R.string.param_isLike)] = likeType
        val request = callApi(
            requestInterface.giveDayWiseReward(encrypt.encrypt(map)),
            true
        )?.subscribe({
            onCompletedReward(it)
        },
            { throwable ->
                onResponseFailure(throwable, true)

            })
        // The subscription is kept in mCompositeDisposable with the activity's other requests.
        mCompositeDisposable.addAll(
            request
        )
    }

    private fun onCompletedReward(resp: CommonResponse) {
        onResponse(true)
        AppLogger.e("tag", "On AppReward Response ${resp.rawData}")
        val data = resp.getData(MoreAppReward::class.java)
        toast(getString(R.string.coupon_added), false)
        if (data.total_semi_coupon != null) {
            // parseInt throws NumberFormatException if the server sends a non-numeric total.
            val point = Integer.parseInt(data.total_semi_coupon!!)
            pref.userRewardPoint = point
        }
        // Advances the task by one day, so 1 becomes 2 and setData then hides the day-two section;
        // a null count stays null through the safe call.
        appData.application_install_days = appData.application_install_days?.plus(1)
        // The install date is replaced by the server's value on every reward, and becomes null
        // when the response omits it.
        if (data.application_install_date != null) {
            appData.application_install_date = Integer.parseInt(data.application_install_date!!)
        } else {
            appData.application_install_date = null
        }
        setData()
        // Sends the updated record under "change_data" so that subscribers can refresh their copy.
        RxBus.publish(
            bundleOf(
                "change_data" to appData
            )
        )
    }

    private fun isAppInstalled(ctx: Context, packageName: String): Boolean {
        return try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // which is turned into false; flag 0 asks for no extra metadata.
            ctx.packageManager.getApplicationInfo(
                packageName,
                0
            )
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }


}

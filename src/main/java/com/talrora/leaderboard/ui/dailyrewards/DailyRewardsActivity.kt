/*
 * Shows the day's reward winners fetched from the server, with native ads inserted between rows,
 * under a heading date. init sets the title and back button, shows today's date as a placeholder
 * and requests the winner list. The response handler switches between the list and an empty-state
 * view and passes non-empty data to addView. addView inflates one row per winner, reuses ads
 * cached in adsHashMap by row position, and then replaces the heading with the first winner's
 * date.
 */
package com.talrora.leaderboard.ui.dailyrewards

import android.os.Bundle
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.CommonResponse
import com.talrora.leaderboard.data.network.model.DailyRewardModel
import com.talrora.leaderboard.ui.base.BaseActivity
import com.talrora.leaderboard.utils.AppLogger
import com.talrora.leaderboard.utils.DateUtil
import kotlinx.android.synthetic.main.activity_dailyrewards.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DailyRewardsActivity : BaseActivity(), View.OnClickListener {

    /**
     * Pattern of the server's winning date and of today's date before both are converted to
     * DateUtil.WINNING_DATE_FORMAT for display.
     */
    private val WINNING_INPUT_FORMAT = "yyyy-MM-dd"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dailyrewards)

        init()
    }

    private fun init() {
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        tvTitle.text = getString(R.string.daily_rewards)
        ivBack.setOnClickListener(this)
        // Today's date stays visible until addView replaces it with the server date.
        tvWiningDate.text = getTodaysDate()
        winnerList()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
        }
    }

    /**
     * Expects a non-empty list because it reads arDailyReward[0] at the end, and onGetLastRequest
     * only calls it when the size is nonzero. Rows are appended after any existing children of
     * llDailyRewards.
     */
    private fun addView(arDailyReward: ArrayList<DailyRewardModel>) {
        for (i in 0 until arDailyReward.size) {
            val view = LayoutInflater.from(mContext)
                .inflate(R.layout.list_item_daily_rewards, llDailyRewards, false) as ConstraintLayout
            val dailyRewardModel = arDailyReward[i]
            view.findViewById<TextView>(R.id.tvRewardTitle).text = dailyRewardModel.title
            view.findViewById<TextView>(R.id.tvUsername).text = dailyRewardModel.name
            // A null or empty avatar leaves the layout's default image in place.
            if (!dailyRewardModel.avatar.isNullOrEmpty()) {
                Glide.with(this)
                    .load(dailyRewardModel.avatar)
                    .into(view.findViewById<RoundedImageView>(R.id.ivWinnerUser))
            }
            llDailyRewards.addView(view, llDailyRewards.childCount)

            // && binds tighter than ||, so an ad follows every adsGap-th row, or follows the last
            // row when the whole list is shorter than adsGap. With adsGap 3 and 7 rows, ads follow
            // rows 3 and 6 (i = 2, 5); with 2 rows, an ad follows row 2 only.
            if ((i + 1) % adsGap == 0 || arDailyReward.size - 1 == i && arDailyReward.size < adsGap) {
                // The cache key is the 1-based row count i + 1. A new load stores its ad under
                // that key and returns true, so a later pass populates the cached ad instead of
                // loading again.
                if (adsHashMap[i + 1] == null) {
                    nativeAdsLoader.loadNativeAd(
                        view.findViewById<FrameLayout>(R.id.flAdPlaceHolder),
                        { nativeAd: Any, adId: Int ->
                            adsHashMap.put(i + 1, nativeAd)
                            return@loadNativeAd true
                        },
                        false
                    )
                } else {
                    val nativeAdObject = adsHashMap[i + 1]
                    nativeAdsLoader.populateAds(
                        nativeAdObject,
                        view.findViewById<FrameLayout>(R.id.flAdPlaceHolder),
                        false
                    )
                }
            }
        }

        // Only the first row's date is shown; a null date falls back to today.
        if (arDailyReward[0].winning_of_the_date != null)
            tvWiningDate.text = DateUtil.formateDateFromstring(
                WINNING_INPUT_FORMAT,
                DateUtil.WINNING_DATE_FORMAT,
                arDailyReward[0].winning_of_the_date!!
            )
        else tvWiningDate.text = getTodaysDate()
    }

    private fun getTodaysDate(): String {
        // Today is formatted with the input pattern and then converted, so it goes through the
        // same conversion as server dates.
        val currentdate = SimpleDateFormat(
            WINNING_INPUT_FORMAT,
            Locale.getDefault()
        ).format(Date())
        return DateUtil.formateDateFromstring(
            WINNING_INPUT_FORMAT,
            DateUtil.WINNING_DATE_FORMAT,
            currentdate
        )
    }

    private fun winnerList() {
        // The result goes to onGetLastRequest, failures to onResponseFailure, and the subscription
        // into mCompositeDisposable.
        callApi(
            requestInterface.winnerList(),
            true
        )?.subscribe({ this.onGetLastRequest(it) }, {
            this.onResponseFailure(
                it,
                true
            )
        })
            ?.let {
                mCompositeDisposable.add(
                    it
                )
            }
    }

    private fun onGetLastRequest(resp: CommonResponse) {
        onResponse(true)
        AppLogger.e("tag", "winnerResponse++" + resp.rawData)
        // If the list is empty and the message is null, neither view's visibility changes.
        val dailyRewards = resp.getArrayData(DailyRewardModel::class.java)
        if (dailyRewards.size != 0) {
            dataFound()
            addView(dailyRewards)
        } else resp.message?.let { noDataFound(it) }
    }

    private fun noDataFound(message: String) {
        // Empty state: the placeholder shows the server message and the reward list is hidden.
        llNoDataFound.visibility = View.VISIBLE
        llDailyRewards.visibility = View.GONE
        tvNoDataFound.text = message
    }

    private fun dataFound() {
        // Reverses noDataFound so the list is visible and the empty-state view is gone.
        llNoDataFound.visibility = View.GONE
        llDailyRewards.visibility = View.VISIBLE
    }
}

/*
 * Binds each wallet transaction row with its message, a direction icon and its date. The date
 * shows as Today plus a time, or as day, month name and year. Some rows also get a native ad,
 * cached in adsHashMap by row key so that rebinding a row reuses the ad.
 */
package com.talrora.leaderboard.ui.home.wallet

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.WalletModel
import com.talrora.leaderboard.ui.base.BaseAdapter
import com.talrora.leaderboard.utils.AppGlobal

import java.text.ParseException

class WalletAdapter(layout: Int, val onClickListener: View.OnClickListener) :
    BaseAdapter<WalletModel>(layout), BaseAdapter.OnBind<WalletModel> {

    /**
     * Registers the adapter itself as the bind callback, so onBind below runs for every row.
     */
    init {
        setOnBinding(this)
    }

    override fun onBind(view: View, position: Int, data: WalletModel) {
        view.findViewById<TextView>(R.id.tvTransactionType).text = data.walletsMsg ?: ""
        // The raw timestamp is shown first and stays only if the reformatting below throws
        // ParseException.
        view.findViewById<TextView>(R.id.tvDate).text = data.created_at ?: ""

        // Type "0" gets the red arrow; any other value, null included, gets the green one.
        when (data.type) {

            "0" -> {
                Glide.with(view.context).load(R.drawable.red_arrow_circle).into(view.findViewById<ImageView>(R.id.ivTranscation))
            }
            else -> {
                Glide.with(view.context).load(R.drawable.green_arrow_circle).into(view.findViewById<ImageView>(R.id.ivTranscation))
            }
        }
        try {
            val lastUpdatedDate = AppGlobal.setDateFormat(data.created_at ?: "")
            if (AppGlobal.currentDateAndTime == lastUpdatedDate)
                view.findViewById<TextView>(R.id.tvDate).text = view.context?.resources?.getString(R.string.date, view.context.getString(R.string.today),
                    AppGlobal.setTimeFormat(data.created_at ?: ""))
            else {
                // Reads the formatted date as yyyy-MM-dd; the month is passed one lower than
                // parsed, e.g. 3 becomes 2.
                val lastUpdated = lastUpdatedDate?.split("-")
                val d = lastUpdated?.get(0)?.toInt()!!//yyyy
                val m = lastUpdated[1].toInt()//MM
                val dd = lastUpdated[2].toInt()//dd

                val month = AppGlobal.setDOBFormat(d, m - 1, dd)
                view.findViewById<TextView>(R.id.tvDate).text =
                        view.context?.resources?.getString(R.string.date_format, dd.toString(), month, d.toString())

            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val itemsToShowBeforeLoadingAds = 1
        // Picks the row just before each adsGap boundary, e.g. rows 4, 9 and 14 when adsGap is 5;
        // a list shorter than adsGap instead gets its ad on the last row, e.g. row 2 of 3.
        if (((position + itemsToShowBeforeLoadingAds) % adsGap == 0) || ((list.size - itemsToShowBeforeLoadingAds) == position && (list.size < adsGap))) {
            if (adsHashMap[position + itemsToShowBeforeLoadingAds] == null) {
                nativeAdsLoader.loadNativeAd(view.findViewById(R.id.flAdPlaceHolder), { ads, _ ->
                    adsHashMap[position + itemsToShowBeforeLoadingAds] = ads
                    true
                }, false)
            } else
                nativeAdsLoader.populateAds(adsHashMap[position + 1]!!, view.findViewById(R.id.flAdPlaceHolder), false)

        }
    }

}

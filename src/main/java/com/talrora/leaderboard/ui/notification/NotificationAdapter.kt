/*
 * Binds each NotificationData row's title and message, tags the row with its position and routes
 * its clicks to the listener passed in, which NotificationActivity supplies. Some rows also get a
 * native ad placed in flAdPlaceHolder.
 */
package com.talrora.leaderboard.ui.notification

import android.view.View

import com.talrora.leaderboard.data.network.model.NotificationData
import com.talrora.leaderboard.ui.base.BaseAdapter

import kotlinx.android.synthetic.main.listitem_notification.view.*

class NotificationAdapter(
    layoutId: Int,
    private val clickListener: View.OnClickListener
) : BaseAdapter<NotificationData>(layoutId),
    BaseAdapter.OnBind<NotificationData> {

    // Registers this adapter as its own bind callback so onBind below receives each row's data.
    init {
        setOnBinding(this)
    }

    // With an adsGap of 5, for example, positions 4 and 9 get ad slots keyed 5 and 10, while a
    // three-item list gets one slot after position 2, keyed 3.
    override fun onBind(view: View, position: Int, data: NotificationData) {
        view.run {
            tvNotification.text = data.title
            tvDescription.text = data.message

            clNotification.setOnClickListener(clickListener)
            clNotification.tag = position

            // An ad slot follows every adsGap-th item, or the last item of a list shorter than adsGap
            if ((position + 1) % adsGap == 0 || list.size - 1 == position && list.size < adsGap) {

                // Loaded ads are cached per slot so rebinding reuses them
                if (adsHashMap.get(position +1) == null) {
                    nativeAdsLoader.loadNativeAd(flAdPlaceHolder, { nativeAd, id ->
                        adsHashMap[position + 1] = nativeAd
                        true
                    }, false)
                } else {
                    nativeAdsLoader.populateAds(adsHashMap.get(position + 1), flAdPlaceHolder, false)
                }
            }
        }
    }
}

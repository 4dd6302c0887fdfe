/*
 * Binds each partner row with its title, logo and a button labelled open or install, depending on
 * whether the package is installed. The result is stored in the item's isInstalled for the
 * activity's click handler. Every adsGap-th row, and the last row of a list shorter than adsGap,
 * also shows a native ad cached by row number, so rebinding reuses it.
 */
package com.talrora.leaderboard.ui.surveypartner

import android.view.View

import com.bumptech.glide.Glide
import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.SurveyPartnersModel
import com.talrora.leaderboard.ui.base.BaseAdapter
import com.talrora.leaderboard.utils.AppGlobal

import kotlinx.android.synthetic.main.list_item_survey_partner.view.*

class SurveyPartnerAdapter(layout: Int, val onClickListener: View.OnClickListener) :
    BaseAdapter<SurveyPartnersModel>(layout),
    BaseAdapter.OnBind<SurveyPartnersModel> {

    init {
        setOnBinding(this)
    }

    override fun onBind(view: View, position: Int, data: SurveyPartnersModel) {
        view.tvGameName.text = data.title
        Glide.with(view.context).load(data.logo).into(view.ivGame)

        if (AppGlobal.isAppInstalled(mContext, data.package_name)) {
            view.tvInstallOrOpen.text = view.resources.getString(R.string.open)
            data.isInstalled = true
        } else {
            view.tvInstallOrOpen.text = view.resources.getString(R.string.install)
            data.isInstalled = false
        }
        view.tvInstallOrOpen.setOnClickListener(onClickListener)
        view.tvInstallOrOpen.tag = position

        //region ad loading
        if ((position + 1) % adsGap == 0 || list.size - 1 == position && list.size < adsGap) {
            if (adsHashMap[position + 1] == null) {
                nativeAdsLoader.loadNativeAd(view.flAdPlaceHolder, { unifiedNativeAd, adId ->
                    adsHashMap.put(position + 1, unifiedNativeAd)
                    return@loadNativeAd true
                }, false)
            } else {
                val unifiedNativeAd = adsHashMap[position + 1]
                nativeAdsLoader.populateAds(unifiedNativeAd, view.flAdPlaceHolder, false)
            }
        }
        //endregion
    }
}

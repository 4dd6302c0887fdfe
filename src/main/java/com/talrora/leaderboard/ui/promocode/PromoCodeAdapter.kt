/*
 * Binds each promo code row with its code and description. It attaches the caller's listener to
 * the row's apply button and tags that button with the row position, so one shared listener can
 * find the item.
 */
package com.talrora.leaderboard.ui.promocode

import android.view.View
import android.widget.TextView

import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.PromoCodeModel
import com.talrora.leaderboard.ui.base.BaseAdapter

class PromoCodeAdapter(layout: Int, val onClickListener: View.OnClickListener) :
    BaseAdapter<PromoCodeModel>(layout), BaseAdapter.OnBind<PromoCodeModel> {

    init {
        setOnBinding(this)
    }

    override fun onBind(view: View, position: Int, data: PromoCodeModel) {
        view.findViewById<TextView>(R.id.tvPromocode).text = data.promo_code
        view.findViewById<TextView>(R.id.tvDescription).text = data.description
        view.findViewById<TextView>(R.id.tvApply).setOnClickListener(onClickListener)
        view.findViewById<TextView>(R.id.tvApply).tag = position
    }
}

/*
 * Binds each operator row with its name, image and selected styling. It hands every row the
 * fragment's click listener and tags the row with its position, so the fragment can find the
 * tapped item.
 */
package com.talrora.leaderboard.ui.home.recharge.dth

import android.view.View

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.ProvidersModel
import com.talrora.leaderboard.ui.base.BaseAdapter

import kotlinx.android.synthetic.main.listitem_operator.view.*

class OperatorsAdapter(layout: Int, val click: View.OnClickListener) : BaseAdapter<ProvidersModel>(layout),
    BaseAdapter.OnBind<ProvidersModel> {

    init {
        // Passes itself to setOnBinding so that its onBind fills in the rows.
        setOnBinding(this)
    }

    override fun onBind(view: View, position: Int, item: ProvidersModel) {
        view.tvOperatorName.text = item.provider_name
        Glide.with(mContext).load(item.provider_image)
            .apply(RequestOptions().placeholder(R.drawable.placeholder))
            .into(view.ivOperatorIcon)

        // A selected row gets the check mark and a green border, and every other row gets neither.
        // After the fragment flips isSelected and updates the rows, this branch draws the new
        // highlight.
        if (item.isSelected) {
            view.ivCheck.visibility = View.VISIBLE
            view.ivOperator.setBorderColor(ContextCompat.getColor(mContext, R.color.colorBGGreen))
        } else {
            view.ivCheck.visibility = View.GONE
            view.ivOperator.setBorderColor(ContextCompat.getColor(mContext, R.color.colorLightViolet))
        }

        // The fragment tells row taps apart by the llOperator id in its onClick(v).
        view.llOperator.setOnClickListener(click)
        // Position is read back in the fragment's click handler
        view.llOperator.tag = position
    }
}

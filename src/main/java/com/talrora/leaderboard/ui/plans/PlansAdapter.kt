/*
 * Binds each plan row: shows its type, description and amount, and gives every row's container the
 * one listener passed in, tagged with the row position so the listener can tell which plan was
 * tapped.
 */
package com.talrora.leaderboard.ui.plans

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.Plans
import com.talrora.leaderboard.ui.base.BaseAdapter

class PlansAdapter(layout: Int, val onClickListener: View.OnClickListener) :
    BaseAdapter<Plans>(layout), BaseAdapter.OnBind<Plans> {

    init {
        setOnBinding(this)
    }

    override fun onBind(view: View, position: Int, data: Plans) {
        // A null type or description shows as empty text rather than the word null.
        view.findViewById<TextView>(R.id.tvPromocode).text = "${data.planType ?: ""}"
        view.findViewById<TextView>(R.id.tvDescription).text = "${data.planDesc ?: ""}"
        view.findViewById<TextView>(R.id.tvApply).text = "${data.planAmount}"
        view.findViewById<ConstraintLayout>(R.id.clPlans)
            .setOnClickListener(onClickListener)
        view.findViewById<ConstraintLayout>(R.id.clPlans).tag = position
    }
}

/*
 * Binds each DailyRewardInfoModel row to its view. It fills the title and description, points the
 * share and copy controls at one shared click listener, and lets the header toggle an expandable
 * section. Every bind first collapses the section and shows all controls. The offer id then
 * decides which controls to hide, so the result depends only on the row's data.
 */
package com.talrora.leaderboard.ui.dailyrewards

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.DailyRewardInfoModel
import com.talrora.leaderboard.ui.base.BaseAdapter
import com.talrora.leaderboard.utils.Offer

import net.cachapa.expandablelayout.ExpandableLayout

/**
 * The onClickListener serves the share and copy controls of every row. An empty shareImage hides
 * sharing for the Facebook and Instagram offers.
 */
class InfoAdapter(layout: Int, val onClickListener: View.OnClickListener, val shareImage: String):
    BaseAdapter<DailyRewardInfoModel>(layout), BaseAdapter.OnBind<DailyRewardInfoModel> {

    /**
     * Registers this adapter as its own bind callback so BaseAdapter routes rows to onBind.
     */
    init {
        setOnBinding(this)
    }

    /**
     * Tagging share and copy with the position lets the single listener read the tag to find the
     * clicked row.
     */
    override fun onBind(view: View, position: Int, data: DailyRewardInfoModel) {

        (view.findViewById(R.id.tvInfo) as TextView).text = data.description
        (view.findViewById(R.id.tvInfoTitle) as TextView).text = data.title

        (view.findViewById(R.id.tvShare) as TextView).setOnClickListener(onClickListener)
        (view.findViewById(R.id.tvShare) as TextView).tag = position

        (view.findViewById(R.id.ivCopy) as ImageView).setOnClickListener(onClickListener)
        (view.findViewById(R.id.ivCopy) as ImageView).tag = position


        (view.findViewById(R.id.ivArrow) as ImageView).setImageResource(R.drawable.down_arrow)
        (view.findViewById(R.id.expandable_layout_1) as ExpandableLayout).collapse()
        (view.findViewById(R.id.clInfo) as ConstraintLayout).setOnClickListener(){
            // Reads the section's current state, so each header tap flips it and sets the arrow to
            // match.
            if((view.findViewById(R.id.expandable_layout_1) as ExpandableLayout).isExpanded) {
                (view.findViewById(R.id.ivArrow) as ImageView).setImageResource(R.drawable.down_arrow)
                (view.findViewById(R.id.expandable_layout_1) as ExpandableLayout).collapse()
            }
            else {
                (view.findViewById(R.id.ivArrow) as ImageView).setImageResource(R.drawable.up_arrow)
                (view.findViewById(R.id.expandable_layout_1) as ExpandableLayout).expand()
            }
        }

        (view.findViewById(R.id.tvShare) as TextView).visibility = View.VISIBLE
        (view.findViewById(R.id.ivCopy) as ImageView).visibility = View.VISIBLE
        (view.findViewById(R.id.tvAnd) as TextView).visibility = View.VISIBLE


        // Hide the share controls for the Facebook and Instagram offers when there is no share image
        if(shareImage.length == 0) {
            // The id is converted to Int so it can match the Offer ids.
            when (data.id.toInt()) {
                Offer.fb.id ,Offer.insta.id-> {
                    (view.findViewById(R.id.tvShare) as TextView).visibility = View.GONE
                    (view.findViewById(R.id.ivCopy) as ImageView).visibility = View.GONE
                    (view.findViewById(R.id.tvAnd) as TextView).visibility = View.GONE
                }
            }
        }

        // Runs after the share check and only hides controls. For max_refer, copy and "and" are
        // hidden but share stays visible.
        when (data.id.toInt()) {
            Offer.max_refer.id -> {
                (view.findViewById(R.id.ivCopy) as ImageView).visibility = View.GONE
                (view.findViewById(R.id.tvAnd) as TextView).visibility = View.GONE
            }
        }



    }
}

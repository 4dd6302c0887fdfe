/*
 * Fills each row of the given layout from one MoreApps item and routes row clicks to a single
 * listener passed in by the caller.
 */
package com.talrora.leaderboard.ui.home.survey

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.MoreApps
import com.talrora.leaderboard.ui.base.BaseAdapter

class AppSurveyAdapter(layout: Int, val clickListener: View.OnClickListener) :
    BaseAdapter<MoreApps>(layout, false), BaseAdapter.OnBind<MoreApps> {
    init {
        // Registers this adapter as its own OnBind callback.
        setOnBinding(this)
    }

    override fun onBind(view: View, position: Int, data: MoreApps) {
        // The launcher icon shows until the logo has loaded.
        Glide.with(view).load(data.logo)
            .placeholder(ContextCompat.getDrawable(view.context, R.mipmap.ic_launcher))
            .into(view.findViewById<RoundedImageView>(R.id.ivAppIcon))

        view.findViewById<TextView>(R.id.tvSurveyName).text = data.title

        // All rows share one listener, so the plain tag holds the item and the R.id.position tag
        // its index, letting the listener read both from the clicked view.
        view.findViewById<ConstraintLayout>(R.id.clAppSurvey).setOnClickListener(clickListener)
        view.findViewById<ConstraintLayout>(R.id.clAppSurvey).tag = data
        view.findViewById<ConstraintLayout>(R.id.clAppSurvey).setTag(R.id.position, position)
    }
}

/*
 * Fills each row from one SurveyModel's title and description and sends clicks on the row
 * container to the listener passed in.
 */
package com.talrora.leaderboard.ui.home.survey

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.SurveyModel
import com.talrora.leaderboard.ui.base.BaseAdapter

class SurveyAdapter(layout: Int, val clickListener: View.OnClickListener) :
    BaseAdapter<SurveyModel>(layout, false), BaseAdapter.OnBind<SurveyModel> {
    init {
        setOnBinding(this)
    }

    override fun onBind(view: View, position: Int, data: SurveyModel) {
        view.findViewById<TextView>(R.id.tvSurveyName).text = data.title
        view.findViewById<TextView>(R.id.tvDescription).text = data.description
        // The tag holds only the position, not the item, so the listener must look the item up by
        // index.
        view.findViewById<ConstraintLayout>(R.id.llSurvey).setOnClickListener(clickListener)
        view.findViewById<ConstraintLayout>(R.id.llSurvey).tag = position
    }
}

/*
 * Shows a list of four plans and returns the tapped one to the caller. onCreate wires the adapter
 * to onPlanClick, fills alPlans and passes it to the adapter. A tap reads the row position from
 * the view tag and looks up that plan's amount in the adapter list. It then sends the amount back
 * with RESULT_OK and finishes. The back arrow leaves through onBackPressed.
 */
package com.talrora.leaderboard.ui.plans

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.Plans
import com.talrora.leaderboard.ui.base.BaseActivity

class SeePlansActivity : BaseActivity() {
    val alPlans = ArrayList<Plans>()
    private lateinit var planAdapter: PlansAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_see_plans)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.plans)
        // onPlanClick is a property initialised when the activity is constructed, so it is already
        // set by the time onCreate passes it here.
        planAdapter = PlansAdapter(R.layout.list_item_promocode, onPlanClick)
        with(findViewById<RecyclerView>(R.id.rvPlans)) {
            layoutManager = LinearLayoutManager(this@SeePlansActivity)
            adapter = planAdapter
        }
        alPlans.add(
            Plans(
                "Special Recharge",
                "Their  is 4 images any you will  select only one true  imagess answer",
                60
            )
        )
        alPlans.add(
            Plans(
                "Special Recharge",
                "Their  is 4 images any you will  select only one true  imagess answer",
                60
            )
        )
        alPlans.add(
            Plans(
                "Special Recharge",
                "Their  is 4 images any you will  select only one true  imagess answer",
                60
            )
        )
        alPlans.add(
            Plans(
                "Special Recharge",
                "Their  is 4 images any you will  select only one true  imagess answer",
                60
            )
        )

        // The adapter is filled only after it is attached to the RecyclerView, so the rows appear
        // without any further refresh call here.
        planAdapter.addAll(alPlans)
        clickListener()
    }

    private fun clickListener() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(onClick)
    }

    val onClick: View.OnClickListener = View.OnClickListener {
        when (it.id) {
            R.id.ivBack -> {
                onBackPressed()
            }
        }
    }

    val onPlanClick: View.OnClickListener = View.OnClickListener {
        when (it.id) {
            R.id.clPlans -> {
                // The tag was set in PlansAdapter.onBind, e.g. tapping the third row gives 2, and
                // planAmount of the adapter's item 2 is returned.
                val position = it.tag as Int
                val intent = Intent()
                intent.putExtra("KEY_SEE_PLAN", planAdapter.list[position].planAmount)
                intent.putExtra("KEY_IS_PLAN", true)
                // The extras reach the caller only because setResult runs before finish.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }
}

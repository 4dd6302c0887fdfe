/*
 * Shows a reward-points screen: onCreate copies the KEY_REWARD_POINTS extra, when sent, into
 * points and tvPoints, then routes tvOk taps to this activity's onClick. Both the OK tap and the
 * back button start MainActivity with NEW_TASK and CLEAR_TASK, so the current task is cleared and
 * MainActivity becomes its only screen.
 */
package com.talrora.leaderboard.ui.thank

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.talrora.leaderboard.R
import com.talrora.leaderboard.ui.base.BaseActivity
import com.talrora.leaderboard.ui.main.MainActivity
import com.talrora.leaderboard.utils.KEY_REWARD_POINTS
import kotlinx.android.synthetic.main.activity_thank_you.*
import org.jetbrains.anko.intentFor

class ThankYouSurveyActivity : BaseActivity() ,View.OnClickListener{
    /**
     * Stays empty when the extra is absent; tvPoints then keeps the layout's own text.
     */
    var points = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_thank_you);

        if (intent.hasExtra(KEY_REWARD_POINTS)){
            points = intent.getStringExtra(KEY_REWARD_POINTS)
            tvPoints.text = points
        }

        clickListeners()

    }

    private fun clickListeners() {
        tvOk.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvOk -> {
                startActivity(intentFor<MainActivity>().apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                })

            }
        }
    }

    /**
     * Skips super, so back never just finishes this screen and always restarts MainActivity in a
     * cleared task.
     */
    override fun onBackPressed() {
        startActivity(intentFor<MainActivity>().apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        })
    }
}

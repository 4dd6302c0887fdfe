/*
 * Shows a thank-you message: onCreate puts the ARG_THANKS_TEXT extra, if sent, into tvText, calls
 * loadNativeAds with flAdPlaceHolder, and routes tvOk taps to onClick. Tapping OK starts
 * MainActivity with NEW_TASK and CLEAR_TASK, which clears the current task so MainActivity is left
 * as its only screen.
 */
package com.talrora.leaderboard.ui.thankyou

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.talrora.leaderboard.R
import com.talrora.leaderboard.ui.base.BaseActivity
import com.talrora.leaderboard.ui.main.MainActivity
import com.talrora.leaderboard.utils.ARG_THANKS_TEXT
import kotlinx.android.synthetic.main.activity_thankyou.*
import org.jetbrains.anko.intentFor

class ThankYouActivity : BaseActivity() ,View.OnClickListener{
    private var thanksText = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before tvText, flAdPlaceHolder or tvOk are touched, since the synthetic view
        // properties look views up in this inflated layout.
        setContentView(R.layout.activity_thankyou);
        // Without the extra, thanksText stays empty and tvText keeps the layout's text.
        if (intent.hasExtra(ARG_THANKS_TEXT)) {
            thanksText = intent.getStringExtra(ARG_THANKS_TEXT)
            tvText.text = thanksText
        }
        loadNativeAds(flAdPlaceHolder,true)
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
}

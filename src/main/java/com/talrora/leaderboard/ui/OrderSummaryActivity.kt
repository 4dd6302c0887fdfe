/*
 * Shows a confirmation screen for a finished transaction, with its id from the launching intent
 * and a native ad; the OK button and back both hand a restart of MainActivity to onForwordClick,
 * and the history icon opens the wallet list instead.
 */
package com.talrora.leaderboard.ui

import android.os.Bundle
import com.talrora.leaderboard.R
import com.talrora.leaderboard.ui.base.BaseActivity
import com.talrora.leaderboard.ui.home.wallet.AllWalletListActivity
import com.talrora.leaderboard.ui.main.MainActivity
import kotlinx.android.synthetic.main.activity_order_summary.*
import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask
import org.jetbrains.anko.startActivity

class OrderSummaryActivity : BaseActivity() {

    /**
     * Stays empty when the intent has no "transaction_id" extra, so the message is formatted with
     * a blank id.
     */
    var transactionId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_summary)
        if (intent.hasExtra("transaction_id")) {
            transactionId = intent.getStringExtra("transaction_id")
        }

        tvSuccessfully.text = resources.getString(R.string.transaction_successfully, transactionId)
        tvOk.setOnClickListener {
            // OK routes through the same back handling, so both paths end identically.
            onBackPressed()
        }

        loadNativeAds(flAdPlaceHolder, true)
        ivHistory.setOnClickListener {
            startActivity<AllWalletListActivity>()
            // Finishing here keeps this summary off the back stack behind the wallet list.
            finish()
        }
    }

    override fun onBackPressed() {
        onForwordClick {
            // clearTask with newTask leaves MainActivity alone in a fresh task, so back cannot
            // return here.
            startActivity(intentFor<MainActivity>().clearTask().newTask())
        }
    }
}

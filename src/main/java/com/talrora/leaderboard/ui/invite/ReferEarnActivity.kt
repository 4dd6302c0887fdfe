/*
 * Builds the refer-and-earn screen: onCreate sets the layout, then init sets the title, passes the
 * ad placeholder to loadNativeAds and wires the back and refer buttons, and only then calls
 * setUpBranchForCreateLink. The refer button calls createLink when online and otherwise shows a
 * dialog.
 */
package com.talrora.leaderboard.ui.invite

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.talrora.leaderboard.R
import com.talrora.leaderboard.ui.base.BaseActivity
import com.talrora.leaderboard.utils.AppGlobal

class ReferEarnActivity : BaseActivity() {
    private var mp: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init, since its findViewById calls would find no views
        // without it.
        setContentView(R.layout.activity_referal_and_earn)

        init()
        setUpBranchForCreateLink()

    }

    private fun init() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.refer_and_earn)

        val adLayout = findViewById(R.id.flAdPlaceHolder) as FrameLayout
        this.loadNativeAds(adLayout, true)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()

            }
        })

        findViewById<TextView>(R.id.tvReferEarn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Connectivity is checked on each tap, so createLink runs again on every tap made
                // while online.
                if (AppGlobal.isNetworkConnected(this@ReferEarnActivity)) {
                    createLink()

                    // Returning here keeps the no-internet dialog for failed connectivity checks
                    // only.
                    return
                }
                commonConfirmDialog(
                    this@ReferEarnActivity,
                    object : BaseActivity.OnOkClick {
                        override fun onDialogClick() {
                            // Nothing to do once the dialog is dismissed
                        }
                    },
                    getString(R.string.msg_no_internet),
                    true
                )
            }
        })


    }
}

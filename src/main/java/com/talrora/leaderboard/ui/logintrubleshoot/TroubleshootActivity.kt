/*
 * Sends a user's problem report to the server, together with the device model, the OS SDK level
 * and an optional exception string from the launching intent. onCreate reads that extra and then
 * initView fills model and version, so all three fields are set before any click can reach
 * reportProblem. A tap on the report view checks the message, asks for confirmation and then posts
 * an encrypted parameter map. On success it stores the submission flag and closes once the
 * server's message is dismissed.
 */
package com.talrora.leaderboard.ui.logintrubleshoot

import android.os.Build
import android.os.Bundle
import android.view.View
import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.CommonResponse
import com.talrora.leaderboard.ui.base.BaseActivity
import com.talrora.leaderboard.utils.AppLogger
import kotlinx.android.synthetic.main.activity_troubleshoot.*
import org.jetbrains.anko.browse
import java.util.HashMap

class TroubleshootActivity : BaseActivity(), View.OnClickListener {
    var model = ""
    var version = ""
    var exception = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_troubleshoot)
        if (intent.hasExtra("ARG_EXCEPTION"))
            // The extra is optional, and a missing or null value leaves exception empty, so the
            // request still carries the key.
            exception = intent.getStringExtra("ARG_EXCEPTION") ?: ""
        initView()
        onClickListener()
    }

    private fun initView() {
        model = Build.MODEL
        version = Build.VERSION.SDK_INT.toString()
        tvTitle.text = getString(R.string.click_troubleshoot_login_issues)
    }

    private fun onClickListener() {
        ivBack.setOnClickListener(this)
        tvReportProblem.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                onBackPressed()
            }
            R.id.tvReportProblem -> {
                // If the text is empty or only whitespace, validMessage shows a toast and returns
                // false, so no dialog or request follows.
                if (validMessage())
                    commonConfirmDialog(this, object : OnOkClick {
                        override fun onDialogClick() {
                            reportProblem()
                        }
                    }, getString(R.string.are_you_sure), false)

            }
        }


    }

    private fun reportProblem() {
        val requestMap = HashMap<String, String>().apply {
            put(getString(R.string.param_model_number), model)
            put(getString(R.string.param_os_version), version)
            put(getString(R.string.param_build_number), 6.toString())
            put(getString(R.string.param_msg), etMsg.text.toString())
            put(getString(R.string.param_exception), exception)
        }
        // The whole map is encrypted before sending, and the subscription joins
        // mCompositeDisposable. The safe calls skip subscribing when callApi returns null.
        callApi(requestInterface.setReportsIssue(encrypt.encrypt(requestMap)), true)
            ?.subscribe({ onsetReportsIssue(it) }, { onResponseFailure(it, true) })
            ?.let { mCompositeDisposable.add(it) }
    }

    private fun onsetReportsIssue(it: CommonResponse?) {
        onResponse(true)
        AppLogger.e("tag", "onsetReportsIssue ${it?.rawData}")
        // The flag is saved before the dialog, so it is stored even when the response has no
        // message. In that case no dialog appears and the activity stays open.
        pref.setIsReportSubmited(true)
        it?.message?.let { commonConfirmDialog(this, object : OnOkClick {
            override fun onDialogClick() {
                finish()
            }
        }, it, false, true) }
    }

    private fun sendWhatsAppMessage() {
        browse("https://api.whatsapp.com/send?phone=910000000000&text=I%20am%20using%20Luck%20By%20Spin%202020%0D%0Amodel%20:%20$model%0D%0Aversion%20:%20$version%0D%0Aversion code%20:%206%0D%0Aissue %20:%20${etMsg.text}%0D%0A")
        pref.setIsReportSubmited(true)
        finish()
    }

    private fun validMessage(): Boolean {
        return if (etMsg.text.trim().isEmpty()) {
            toast(getString(R.string.enter_report_problem), true)
            false
        } else
            true
    }
}

/*
 * Collects a survey title, a mobile number with country code and a description, and sends them to
 * the start-survey API. Both the Proceed button and the keyboard Done action run validation. If
 * validation passes, the fields are put in a map, passed through encrypt.encrypt and sent with
 * callApi. The resulting subscription is kept in mCompositeDisposable, and a successful response
 * passes its message to the thank-you screen.
 */
package com.talrora.leaderboard.ui.startsurvey

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.CommonResponse
import com.talrora.leaderboard.ui.base.BaseActivity
import com.talrora.leaderboard.ui.thankyou.ThankYouActivity
import kotlinx.android.synthetic.main.activity_start_survey.*
import org.jetbrains.anko.startActivity

class StartSurveyActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_survey)

        tvTitle.text = getString(R.string.start_survey)
        ivBack.setOnClickListener { onBackPressed() }
        tvProceed.setOnClickListener { validation() }

        // Only the Done action is consumed; returning false for any other action leaves it to the
        // default handling.
        etMobile.setOnEditorActionListener { textView, i, _ ->
            when (i) {
                EditorInfo.IME_ACTION_DONE -> {
                    validation()
                    return@setOnEditorActionListener true
                }
            }
            false
        }


    }

    /**
     * Checks stop at the first failing field, which gets focus and a toast. For example, a
     * 9-character number fails the length check even when the description is also empty.
     */
    private fun validation() {
        if (etTitle.text.isEmpty()) {
            etTitle.requestFocus()
            toast(getString(R.string.enter_title), true)
        } else if (etMobile.text.isEmpty()) {
            etMobile.requestFocus()
            toast(getString(R.string.enter_mobile_number), true)
        } else if (etMobile.text.length < 10) {
            etMobile.requestFocus()
            toast(getString(R.string.enter_valid_number), true)
        } else if (etDescription.text.isEmpty()) {
            etDescription.requestFocus()
            toast(getString(R.string.enter_descritption), true)
        } else {
            requestStartSurvey()
        }
    }


    /**
     * Request api to start survey
     */
    private fun requestStartSurvey() {
        // The country code is joined with no separator, so "91" plus "9876543210" gives
        // "919876543210".
        val number = ccp.selectedCountryCode + etMobile.text.toString()
        val dataMap = HashMap<String, String>()
        dataMap[(getString(R.string.param_title))] = etTitle.text.toString().trim()
        dataMap[(getString(R.string.param_description))] = etDescription.text.toString().trim()
        dataMap[(getString(R.string.param_contact))] = number.trim()

        val disposable = callApi(
            requestInterface.requestStartSurvey(encrypt.encrypt(dataMap)),
            true
        )?.subscribe({
            onRequestSurvey(it)
        }, {
            onResponseFailure(it, true)
        })
        // If callApi returns null, nothing is subscribed and nothing is stored.
        disposable?.let { mCompositeDisposable.add(disposable) }

    }

    /**
     * Response after calling api
     */
    private fun onRequestSurvey(resp: CommonResponse) {
        onResponse(true)
        // The thank-you screen opens only when onForwordClick runs this block, and the message
        // travels under the "thankstext" key.
        onForwordClick {
            startActivity<ThankYouActivity>("thankstext" to resp.message)
        }


    }

    private fun clearData() {
        etTitle.setText("")
        etDescription.setText("")
        etMobile.setText("")
    }

}

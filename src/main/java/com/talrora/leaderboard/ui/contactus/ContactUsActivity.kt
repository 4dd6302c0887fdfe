/*
 * A contact form that checks the user's name, email, mobile number and message, then sends them to
 * the server as an encrypted parameter map. onCreate points the keyboard's Done key on the detail
 * field and the send button at the same validation, and prefills name and email from stored user
 * data. Validation reports only the first field that fails. Only when all fields pass does
 * contactUs build the request, and a successful reply opens the thank-you screen with the server's
 * message.
 */
package com.talrora.leaderboard.ui.contactus

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.CommonResponse
import com.talrora.leaderboard.ui.base.BaseActivity
import com.talrora.leaderboard.ui.thankyou.ThankYouActivity
import com.talrora.leaderboard.utils.AppGlobal
import com.talrora.leaderboard.utils.AppLogger
import kotlinx.android.synthetic.main.activity_contact_us.*
import org.jetbrains.anko.startActivity

class ContactUsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        tvTitle.text = getString(R.string.contact_us)
        // Done submits the form just like the send button, and returning true consumes it; any
        // other action returns false so the default handling still runs.
        etDetail.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validation()
                    return true
                }
                return false
            }
        })
        ivBack.setOnClickListener { v: View? ->
            onBackPressed()
        }
        tvSendMsg.setOnClickListener {
            validation()
        }
        setData()
    }

    private fun setData() {
        // Null name or email in stored user data becomes empty text, so validation will then ask
        // for it.
        etName.setText(pref.userData.name ?: "")
        etEmail.setText(pref.userData.email ?: "")
    }

    /**
     * Fields are checked top to bottom and the first failure focuses its field and shows its
     * message; for example, a blank name with a bad email reports only the name. Checks read the
     * untrimmed text, while contactUs sends trimmed values.
     */
    private fun validation() {
        if (etName.text.toString().isEmpty()) {
            etName.requestFocus()
            toast(getString(R.string.enter_name), true)
        } else if (etEmail.text.toString().isEmpty()) {
            etEmail.requestFocus()
            toast(getString(R.string.enter_email), true)
        } else if (!AppGlobal.isEmailValid(etEmail.text.toString())) {
            etEmail.requestFocus()
            toast(getString(R.string.enter_valid_email), true)
        } else if (etMobile.text.toString().isEmpty()) {
            etMobile.requestFocus()
            toast(getString(R.string.enter_mobile_number), true)
        } else if (etDetail.text.toString().isEmpty()) {
            etDetail.requestFocus()
            toast(getString(R.string.enter_descritption), true)
        } else {
            contactUs()
        }
    }

    private fun contactUs() {
        AppLogger.e("tag", "email++" + etEmail.text.toString().trim())
        val countryCode = ccp.selectedCountryCode
        // The country code and typed number are joined with no separator; a code of 44 and a
        // number of 7700 give 447700.
        val mobile: String = countryCode + etMobile.text.toString()
        // Parameter keys come from string resources, and the whole map is passed through encrypt
        // before the call.
        val map = HashMap<String, String>()
        map.put(getString(R.string.param_name), etName.text.toString().trim())
        map.put(getString(R.string.param_message), etDetail.text.toString().trim())
        map.put(getString(R.string.param_mobileno), mobile.trim())
        map.put(getString(R.string.param_email), etEmail.text.toString().trim())
        // If callApi returns null, nothing is subscribed. Success goes to onContactUs and errors
        // to onResponseFailure, and the subscription is kept in mCompositeDisposable.
        callApi(
            requestInterface.contactUs(encrypt.encrypt(map)),
            true
        )?.subscribe(
            { this.onContactUs(it) },
            { this.onResponseFailure(it, true) })?.let { mCompositeDisposable.add(it) }
    }

    private fun onContactUs(resp: CommonResponse) {
        // onResponse(true) runs first. The thank-you screen then starts inside onForwordClick's
        // callback, with the server message under the key thankstext.
        onResponse(true)
        onForwordClick {
            startActivity<ThankYouActivity>("thankstext" to resp.message)
        }
    }

}

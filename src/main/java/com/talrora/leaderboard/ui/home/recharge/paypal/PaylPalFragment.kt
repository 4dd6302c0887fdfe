/*
 * Lets the user turn reward points into a PayPal withdrawal: it shows the fee percent from
 * settings, previews the amount left after that fee as the user types, checks the amount and
 * email, and sends the request. Each resume fetches the last request and fills the email field
 * from it. isValidWithdraw must run before withdrawRequest, because it sets vEmail and
 * enterPoints, which the request reads. Both network calls go through callApi, and their
 * subscriptions are kept in mCompositeDisposable.
 */
package com.talrora.leaderboard.ui.home.recharge.paypal

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.CommonResponse
import com.talrora.leaderboard.data.network.model.LastRequestModel
import com.talrora.leaderboard.data.network.model.WithdrawResponse
import com.talrora.leaderboard.ui.base.BaseFragment
import com.talrora.leaderboard.utils.AppGlobal
import com.talrora.leaderboard.utils.AppLogger
import kotlinx.android.synthetic.main.fragment_payl_pal.*

class PaylPalFragment : BaseFragment(), View.OnClickListener {

    // Fee percent kept as text and parsed only when the preview is computed.
    var percent: String = ""
    // Points asked for, set by isValidWithdraw and sent by withdrawRequest.
    var enterPoints: Double = 0.0
    var availablePoints: String = "0"
    var vEmail = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_payl_pal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        clickListerner()
        val serverData = pref.settingsData
        // Falls back to "3" when settings are missing or lack the key.
        percent = serverData?.get("paypal_offer_per") ?: "3"
        percent?.apply {
            tvPercent.text = HtmlCompat.fromHtml(
                resources.getString(R.string.offer_per, percent),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        }

        etRechargeAmount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            // Empty or non-numeric input hides the preview, so no fee text is shown for an
            // unparseable amount.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (etRechargeAmount.text.toString().toDoubleOrNull() == null) {
                    tvProcessingAmount.visibility = View.GONE
                } else {
                    setDiscountText()
                    tvProcessingAmount.visibility = View.VISIBLE
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        Log.e("tag", "paypal resume")
        // Runs on every resume, so coming back to this screen reloads the email.
        getLastHistory()
    }

    fun setDiscountText() {
        try {
            val etText = etRechargeAmount.text.toString()
            val etNumber = etText.toDouble()
            // Example: 100 entered with percent "3" gives a fee of 3.0, so 97.0 goes to
            // formatAmount. A non-numeric percent throws here, and the catch leaves the old
            // preview text in place.
            var mDiscount = etNumber * (percent.toDouble() / 100)
            tvProcessingAmount.text = resources.getString(
                R.string.after_processing_request,
                AppGlobal.formatAmount(etText.toDouble() - mDiscount)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun withdrawRequest() {
        val params = HashMap<String, String>()
        params[getString(R.string.param_reward_points)] = enterPoints.toString()
        params[getString(R.string.param_type)] = "2"   // 2 -> PayPal
        params[getString(R.string.param_number_email)] = vEmail
        AppLogger.e("Request", params.toString())
        val mDisposable = callApi(
            requestInterface.withdrawalRequest(encrypt.encrypt(params)),
            true
        )?.subscribe(
            { resp -> onWithdrawRequest(resp) },
            { error -> onResponseFailure(error, true) }
        )
        // callApi may return null, and then nothing is subscribed or tracked.
        if (mDisposable != null) mCompositeDisposable.add(mDisposable)
    }

    private fun onWithdrawRequest(resp: CommonResponse) {
        onResponse(true)
        resp.message?.apply {
            toast(this, false)
        }
        // Clearing the field fires onTextChanged, which hides the preview.
        etRechargeAmount.setText("")
        val data = resp.getData(WithdrawResponse::class.java)
        // Saves the server's new balance, cut to Int, so the next check compares against it.
        pref.userRewardPoint = data.reward_points.toInt()
    }

    private fun isValidWithdraw(): Boolean {
        // Points per unit of currency, "1000" when not configured.
        val sPoint = pref.settingsData?.get("star_point_per_rs") ?: "1000"
        vEmail = etEmail!!.text.toString()
        if (etRechargeAmount!!.text.toString().toDoubleOrNull() == null) {
            val msg = resources.getString(R.string.enter_amount)
            toast(msg, true)
            return false
        }
        // The amount is checked before the email, so a bad amount is reported first.
        if (vEmail.isEmpty()) {
            val msg = resources.getString(R.string.enter_email)
            toast(msg, true)
            return false
        }
        if (!AppGlobal.isEmailValid(vEmail)) {
            val msg = resources.getString(R.string.enter_valid_email)
            toast(msg, true)
            return false
        }

        // Example: 5 entered with "1000" points per unit gives 5000.0 points.
        enterPoints = etRechargeAmount.text.toString().toDouble() * sPoint.toDouble()
        availablePoints = pref.userRewardPoint.toString()
        // Asking for exactly the stored balance passes. Only a larger amount is refused.
        if (enterPoints > availablePoints.toDouble()) {
            val msg = resources.getString(R.string.error_valid_withdraw)
            toast(msg, true)
            return false
        }
        return true
    }

    private fun clickListerner() {
        tvPercent.setOnClickListener(this)
        ivQuestion.setOnClickListener(this)
        tvProceed.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The icon and the percent text show the same warning toast.
            R.id.ivQuestion, R.id.tvPercent -> {
                val message = resources.getString(R.string.warning_paytm_paypal)
                toast(message, false)
            }
            R.id.tvProceed -> {
                if (isValidWithdraw()) {
                    withdrawRequest()
                }
            }
        }
    }

    private fun getLastHistory() {
        val mDisposable = callApi(
            requestInterface.getLasRequest(),
            false
        )?.subscribe(
            { resp -> onGetLastRequest(resp) },
            { error -> onResponseFailure(error, true) }
        )
        if (mDisposable != null) mCompositeDisposable.add(mDisposable)
    }

    private fun onGetLastRequest(resp: CommonResponse) {
        onResponse(true)
        val data = resp.getData(LastRequestModel::class.java)
        // A null email leaves the field as the user typed it.
        data.email?.apply {
            etEmail.setText(this)
        }
    }
}

/*
 * Lets the user turn a rupee amount into reward points and submit it as a withdrawal request to a
 * mobile number. When the view is created, the offer percentage is read from settings and a live
 * "after processing" amount is shown as the user types. Each resume fetches the last request to
 * prefill the phone number. Tapping proceed runs isValidWithdraw, which stores enterPoints, then
 * withdrawRequest sends encrypted parameters; a success response clears the amount and updates the
 * stored reward points.
 */
package com.talrora.leaderboard.ui.home.recharge.paytm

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

import kotlinx.android.synthetic.main.fragment_pay_tm.*

class PayTmFragment : BaseFragment(), View.OnClickListener {

    // Offer percentage kept as a string from settings, parsed again in setDiscountText on every
    // keystroke.
    var percent = ""
    var availablePoints = "0"
    // Written by isValidWithdraw and read by withdrawRequest, so validation must run before each
    // request.
    var enterPoints = 0.0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pay_tm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        clickListerner()
        // Falls back to "3" when settings are missing or lack the key.
        percent = pref.settingsData?.get("paytm_offer_per") ?: "3"
        tvPercent.text = HtmlCompat.fromHtml(
            resources.getString(R.string.offer_per, percent),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        tvCaution.text = HtmlCompat.fromHtml(
            resources.getString(R.string.caution),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )

        etRechargeAmount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Empty or non-numeric input hides the processing line instead of showing a stale
                // value.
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
        Log.e("tag", "paytm resume")
        // Runs on every resume, not just the first, so the phone field is refilled whenever the
        // fragment returns to the foreground.
        getLastHistory()
    }

    fun setDiscountText() {
        // Parse or formatting failures, such as a non-numeric percent, are swallowed and leave the
        // previous text in place.
        try {
            val amount = etRechargeAmount.text.toString()
            // Example: amount 200 with percent 3 gives discount 6, so the shown amount is 194
            // after AppGlobal.formatAmount.
            val discount = (amount.toDouble() * (percent.toDouble() / 100.0))
            try {
                tvProcessingAmount.text = resources.getString(
                    R.string.after_processing_request,
                    AppGlobal.formatAmount(amount.toDouble() - discount)

                )
            } catch (e: Exception) {
            }
        } catch (e: Exception) {
        }
    }

    private fun getLastHistory() {
        callApi(requestInterface.getLasRequest(), false)?.subscribe(
            { resp ->
                onGetLastRequest(resp)
            },
            { error ->
                onResponseFailure(error, true)
            }
        )?.let {
            mCompositeDisposable
                .add(it)
        }
    }

    private fun onGetLastRequest(resp: CommonResponse) {
        onResponse(true)
        val data = resp.getData(LastRequestModel::class.java)
        // Leaves whatever the user typed when the server returns no phone.
        if (data.phone != null) {
            etMobile.setText(data.phone)
        }

    }

    private fun withdrawRequest() {
        val param = HashMap<String, String>()
        // Sent as a Double string, e.g. 50 rupees at 1000 points each gives "50000.0".
        param[getString(R.string.param_reward_points)] = enterPoints.toString()
        param[getString(R.string.param_type)] = "1"
        param[getString(R.string.param_number_email)] = etMobile.text.toString()
        AppLogger.e("Request", param.toString())
        callApi(
            requestInterface.withdrawalRequest(encrypt.encrypt(param)),
            true
        )?.subscribe(
            { resp ->
                onWithdrawRequest(resp)
            },
            { error ->
                onResponseFailure(error, true)
            }
        )?.let {
            mCompositeDisposable
                .add(it)
        }
    }

    private fun onWithdrawRequest(resp: CommonResponse) {
        onResponse(true)
        resp.message?.let { toast(it, false) }
        // Clearing the field fires onTextChanged, which hides the processing amount because ""
        // does not parse.
        etRechargeAmount.setText("")
        val data = resp.getData(WithdrawResponse::class.java)
        pref.userRewardPoint = data.reward_points.toInt()
    }

    private fun isValidWithdraw(): Boolean {
        // Points per rupee, defaulting to "1000" when settings lack it.
        val starPointPerRs = pref.settingsData?.get("star_point_per_rs") ?: "1000"
        if (etRechargeAmount.text.toString().toDoubleOrNull() == null) {
            val error = resources.getString(R.string.enter_amount)
            toast(error, true)
            return false

        }
        if (etMobile.text.isEmpty()) {
            val error = resources.getString(R.string.enter_mobile_number)
            toast(error, true)
            return false
        }
        // Example: 50 entered with 1000 points per rupee gives 50000 points.
        enterPoints = (etRechargeAmount.text.toString().toDouble()) * (starPointPerRs.toDouble())
        availablePoints = pref.userRewardPoint.toString()
        // Only a strictly larger request is rejected, so withdrawing the full balance passes.
        if (enterPoints > availablePoints.toDouble()) {
            val error = resources.getString(R.string.error_valid_withdraw)
            toast(error, true)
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
            // Both the percent text and the question icon show the same warning toast.
            R.id.tvPercent, R.id.ivQuestion -> {
                val warning = resources.getString(R.string.warning_paytm_paypal)
                toast(warning, false)
            }
            R.id.tvProceed -> {
                if (isValidWithdraw()) {
                    withdrawRequest()
                }
            }
        }
    }
}

/*
 * Lists promo codes of a given type and applies one, either tapped in the list or typed in, to an
 * amount passed by the caller. onCreate fetches the list when KEY_TYPE is present and stores
 * ARG_AMOUNT. The activity itself listens for clicks on the list rows and on its own buttons.
 * Applying a code sends amount, code and type through encrypt.encrypt to the server. On success a
 * dialog shows the server message, and confirming it returns the PromoCodeModel from the response
 * with RESULT_OK.
 */
package com.talrora.leaderboard.ui.promocode

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.CommonResponse
import com.talrora.leaderboard.data.network.model.PromoCodeModel
import com.talrora.leaderboard.ui.base.BaseActivity
import com.talrora.leaderboard.utils.BASE_URL

import io.reactivex.functions.Consumer

class PromoCodeActivity : BaseActivity(), View.OnClickListener {
    private lateinit var promoCodeAdapter: PromoCodeAdapter
    /**
     * Stays empty when ARG_AMOUNT is missing, and applyPromocode then sends an empty amount.
     */
    var amount = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promo_code)
        findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.promo_code)
        promoCodeAdapter = PromoCodeAdapter(R.layout.list_item_promocode, this)
        // The fetch starts before ARG_AMOUNT is read, which is fine because amount is only used
        // later, when a code is applied.
        if (intent.hasExtra("KEY_TYPE")) {
            val type = intent.getStringExtra("KEY_TYPE")!!
            getPromoCode(type)
        }
        if (intent.hasExtra("ARG_AMOUNT")) {
            amount = intent.getStringExtra("ARG_AMOUNT")!!
        }
        with(findViewById<RecyclerView>(R.id.rvPromoCode)) {
            layoutManager = LinearLayoutManager(this@PromoCodeActivity)
            adapter = promoCodeAdapter
        }
        clickListener()

    }

    private fun getPromoCode(type: String) {
        var URL = BASE_URL
        // A type X gives the URL BASE_URL followed by PromoCode?type=X.
        URL += "PromoCode?type=$type"

        // The subscription goes into mCompositeDisposable; if callApi returns null, nothing is
        // subscribed or added.
        callApi(requestInterface.getPromoCode(URL), true)
            ?.subscribe(
                Consumer {
                    onPromoCodeResponse(it)
                },
                Consumer { onResponseFailure(it, true) }
            )?.let { mCompositeDisposable.add(it) }
    }

    private fun onPromoCodeResponse(resp: CommonResponse) {
        onResponse(true)
        val list = resp.getArrayData(PromoCodeModel::class.java)
        // An empty result hides the list and shows the no-data panel. A non-empty one does the
        // opposite and hands the items to the adapter.
        if (list.size != 0) {
            findViewById<RecyclerView>(R.id.rvPromoCode).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.clNoDataFound).visibility = View.GONE
            promoCodeAdapter.addAll(list)
        } else {
            findViewById<RecyclerView>(R.id.rvPromoCode).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.clNoDataFound).visibility = View.VISIBLE
        }
    }

    private fun clickListener() {
        findViewById<TextView>(R.id.tvApplyPromoCode).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
    }

    /**
     * Finishes without calling setResult, so the caller gets RESULT_CANCELED and no extras.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Row taps arrive here because PromoCodeAdapter makes this activity the listener of
            // each tvApply and tags it with its row position.
            R.id.tvApply -> {
                val position = v.tag as Int
                applyPromocode(promoCodeAdapter.getItem(position).promo_code)
            }

            R.id.tvApplyPromoCode -> {
                // An empty field only shows a toast, and no request is sent.
                if (findViewById<EditText>(R.id.etPromoCode).text.isNotEmpty()) {
                    applyPromocode(findViewById<EditText>(R.id.etPromoCode).text.toString())
                } else {
                    toast(resources.getString(R.string.enter_promo_code), true)
                }
            }
            R.id.ivBack -> {
                onBackPressed()
            }
        }
    }

    /**
     * Overloads Activity.setResult. The inner call with a result code and an intent resolves to
     * the platform method, not back to this one.
     */
    private fun setResult(promoCodeData: PromoCodeModel) {
        var intent = Intent()
        intent.putExtra("KEY_PROMO_DATA", promoCodeData)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    fun isValid(): Boolean {
        if (amount.isEmpty()) {
            toast(resources.getString(R.string.enter_amount), true)
            return false
        }
        return true
    }

    private fun applyPromocode(promocode: String) {
        val map = HashMap<String, String>()
        map[getString(R.string.param_amount)] = amount
        map[getString(R.string.param_promo_code)] = promocode
        map[getString(R.string.param_type)] = "1"
        // The whole map is encrypted, and only the encrypted result is passed to the request.
        val data = encrypt.encrypt(map)
        val disposable = callApi(requestInterface.applyPromocode(data), true)?.subscribe(
            Consumer { onApplyPromocode(it) },
            Consumer { onResponseFailure(it, true) }
        )
        mCompositeDisposable.addAll(disposable)
    }


    private fun onApplyPromocode(resp: CommonResponse) {
        onResponse(true)
        val data = resp.getData(PromoCodeModel::class.java)
        // The result is returned only from the dialog's click callback, using the PromoCodeModel
        // taken from this response.
        commonConfirmDialog(this, object : OnOkClick {
            override fun onDialogClick() {
                setResult(data)
            }
        }, resp.message ?: "", false, true)
    }


}

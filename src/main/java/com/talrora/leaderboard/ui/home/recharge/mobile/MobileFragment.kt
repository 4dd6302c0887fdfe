/*
 * Runs a prepaid mobile recharge. On view creation it loads the type 1 operators into a horizontal
 * list, selects the first and shows its name and logo. Tapping a row moves the selection. The
 * plans and promo screens return an amount or a promo code through onActivityResult. Proceed
 * validates the number and amount, then posts them encrypted with the provider id and promo code,
 * stores the returned reward points and opens the order summary.
 */
package com.talrora.leaderboard.ui.home.recharge.mobile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.CommonResponse
import com.talrora.leaderboard.data.network.model.PromoCodeModel
import com.talrora.leaderboard.data.network.model.ProvidersModel
import com.talrora.leaderboard.data.network.model.RechargeModel
import com.talrora.leaderboard.ui.OrderSummaryActivity
import com.talrora.leaderboard.ui.base.BaseFragment
import com.talrora.leaderboard.ui.home.recharge.dth.OperatorsAdapter
import com.talrora.leaderboard.ui.plans.SeePlansActivity
import com.talrora.leaderboard.ui.promocode.PromoCodeActivity
import com.talrora.leaderboard.utils.BASE_URL
import com.talrora.leaderboard.utils.KEY_REQUEST_CODE

import kotlinx.android.synthetic.main.fragment_mobile.view.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

/**
 * Mobile prepaid recharge: the DTH page's twin with a mobile number (type "1") and a promo code
 */
class MobileFragment : BaseFragment(), View.OnClickListener {
    /**
     * Index of the row now selected; it starts at 0 because the first row is selected once the
     * operators load.
     */
    private var prevPos = 0
    private var arOperators = ArrayList<ProvidersModel>()
    /**
     * Set from the selected operator; stays empty until a non-empty operator list has loaded.
     */
    private var providerId: String = ""
    /**
     * Empty unless the promo screen returned a code; sent as is with every recharge.
     */
    private var promoCode: String = ""
    private lateinit var operatorsAdapter: OperatorsAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The fragment is passed as a View.OnClickListener; onClick below handles views with id
        // llOperator whose tag holds the row index.
        operatorsAdapter = OperatorsAdapter(R.layout.listitem_operator, this)
        return inflater.inflate(R.layout.fragment_mobile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.rvOperator.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.HORIZONTAL, false)
        view.rvOperator.adapter = operatorsAdapter
        // Offer percentage from the settings map; when the key is missing, 3 is shown.
        val mobileOffer = pref.settingsData["mobile_offer_per"] ?: "3"
        view.tvPercent.text = HtmlCompat.fromHtml(getString(R.string.offer_per_plus, mobileOffer), HtmlCompat.FROM_HTML_MODE_LEGACY)
        // These five views share onClick; operator rows go to the fragment's own onClick instead.
        listOf(view.tvSeePlans, view.tvPercent, view.ivQuestion, view.tvProceed, view.tvPromoCode).forEach { it.setOnClickListener(onClick) }
        // A full address with type=1 is passed through @Url. The loader is shown here and hidden
        // when the response or failure arrives.
        val api = BASE_URL + "getOperators?type=1"
        callApi(requestInterface.getOperators(api), true)?.subscribe({ onOperators(it) }, { onResponseFailure(it, true) })
            ?.let { mCompositeDisposable.add(it) }
    }

    private val onClick = View.OnClickListener {
        when (it.id) {
            R.id.tvSeePlans -> startActivityForResult<SeePlansActivity>(KEY_REQUEST_CODE)
            R.id.ivQuestion, R.id.tvPercent -> toast(getString(R.string.text_question), false)
            // Request code 102 marks the promo screen's result. The amount goes along as typed,
            // even when empty.
            R.id.tvPromoCode -> startActivityForResult<PromoCodeActivity>(
                102, "KEY_TYPE" to "1", "ARG_AMOUNT" to requireView().etRechargeAmount.text.toString()
            )
            R.id.tvProceed -> if (isValid()) mobileRecharge()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or data-less results are ignored, so the previous amount and promo code stay.
        if (resultCode != Activity.RESULT_OK || data == null) return
        if (requestCode == KEY_REQUEST_CODE) {
            // The plan amount arrives as an int extra; a missing extra sets 0.
            requireView().etRechargeAmount.setText(data.getIntExtra("KEY_SEE_PLAN", 0).toString())
        } else if (requestCode == 102) {
            // The cast throws if the extra is absent or of another type.
            promoCode = (data.getSerializableExtra("KEY_PROMO_DATA") as PromoCodeModel).promo_code
            requireView().tvPromoCode.text = promoCode
        }
    }

    override fun onClick(v: View?) {
        // Only operator row taps are handled; any other view passed here is ignored.
        if (v?.id != R.id.llOperator) return
        // The tag must hold the Int row index. E.g. tapping row 2 while row 0 is selected clears
        // row 0, marks row 2, rebinds both and sets prevPos to 2.
        val pos = v.tag as Int
        val item = operatorsAdapter.list[pos]
        val prev = operatorsAdapter.list[prevPos]
        // Clearing comes before marking, so re-tapping the selected row, where prev and item are
        // the same object, leaves it selected.
        prev.isSelected = false
        item.isSelected = true
        setProviderData(item)
        operatorsAdapter.updateItem(prevPos, prev)
        operatorsAdapter.updateItem(pos, item)
        prevPos = pos
    }

    private fun setProviderData(item: ProvidersModel) {
        providerId = item.provider_id
        requireView().tvName.text = item.provider_name
        // The Glide request is tied to the activity's lifecycle, and the placeholder shows until
        // the logo loads.
        Glide.with(activity!!).load(item.provider_image)
            .apply(RequestOptions().placeholder(R.drawable.placeholder)).into(requireView().ivOperator)
    }

    private fun onOperators(resp: CommonResponse) {
        onResponse(true)
        // On an empty result, the adapter, providerId and header stay as they were.
        arOperators = resp.getArrayData(ProvidersModel::class.java)
        if (arOperators.size != 0) {
            // Marking index 0 matches prevPos's start value, so the first tap clears the right
            // row.
            arOperators[0].isSelected = true
            operatorsAdapter.addAll(arOperators)
            setProviderData(operatorsAdapter.getItem(0))
        }
    }

    private fun mobileRecharge() {
        val input = HashMap<String, String>()
        // Parameter names come from string resources, and type "1" is the same value used in the
        // operator query.
        input[getString(R.string.param_number)] = requireView().etMobile.text.toString()
        input[getString(R.string.param_provider_id)] = providerId
        input[getString(R.string.param_amount)] = requireView().etRechargeAmount.text.toString()
        input[getString(R.string.param_type)] = "1"
        input[getString(R.string.param_promo_code)] = promoCode
        // encrypt turns the map into the EncryptedData body. The subscription goes into
        // mCompositeDisposable, so it is dropped in onDestroyView.
        callApi(requestInterface.mobileRecharge(encrypt.encrypt(input)), true)
            ?.subscribe({ onMobileRecharge(it) }, { onResponseFailure(it, true) })?.let { mCompositeDisposable.add(it) }
    }

    private fun onMobileRecharge(resp: CommonResponse) {
        onResponse(true)
        val data = resp.getData(RechargeModel::class.java)
        // The returned points replace the stored balance before the summary opens with the
        // transaction id.
        pref.userRewardPoint = data.reward_points.toInt()
        activity!!.startActivity<OrderSummaryActivity>("transaction_id" to data.transaction_id)
    }

    /**
     * Checks run in order and only the first failure is shown. E.g. "9.5" parses but is below 10,
     * giving error_minimum_amount, while "abc" gives enter_recharge_amount.
     */
    private fun isValid(): Boolean {
        val amount = requireView().etRechargeAmount.text.toString()
        val message = when {
            // Only emptiness is checked, not the number's length or format.
            requireView().etMobile.text.isEmpty() -> R.string.enter_mobile
            amount.toDoubleOrNull() == null -> R.string.enter_recharge_amount
            amount.toDouble() < 10 -> R.string.error_minimum_amount
            else -> return true
        }
        toast(getString(message), true)
        return false
    }
}

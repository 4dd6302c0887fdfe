/*
 * Runs the DTH recharge screen: it loads DTH operators into a horizontal list, keeps one of them
 * selected, checks the user id and amount, and sends an encrypted recharge request. Selection
 * state lives in prevPos, which indexes the selected row, and in providerId, which is the id sent
 * with the recharge. setProviderData copies the chosen operator into the header views. The adapter
 * is built in onCreate before onViewCreated attaches it and starts the operator request. After a
 * successful recharge, clear() empties the form and selects the first operator again.
 */
package com.talrora.leaderboard.ui.home.recharge.dth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.CommonResponse
import com.talrora.leaderboard.data.network.model.ProvidersModel
import com.talrora.leaderboard.data.network.model.RechargeModel
import com.talrora.leaderboard.ui.base.BaseFragment
import com.talrora.leaderboard.ui.plans.SeePlansActivity
import com.talrora.leaderboard.utils.BASE_URL
import com.talrora.leaderboard.utils.KEY_REQUEST_CODE

import kotlinx.android.synthetic.main.fragment_dth.*
import kotlinx.android.synthetic.main.fragment_dth.view.*

import org.jetbrains.anko.support.v4.startActivityForResult

class DthFragment : BaseFragment(), View.OnClickListener {
    /**
     * Index of the highlighted operator. It starts at 0 to match the row that onOperators
     * pre-selects, is moved by item taps and is reset to 0 by clear().
     */
    var prevPos = 0
    var arOperators = ArrayList<ProvidersModel>()
    /**
     * Filled only by setProviderData and read by dthRecharge, so it stays empty until operators
     * have loaded.
     */
    private var providerId: String = ""

    /**
     * Filled by isValid just before dthRecharge reads it, so the request carries the text that was
     * validated.
     */
    private var vUserId: String = ""
    private var vAmount: String = ""
    private lateinit var operatorsAdapter: OperatorsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment is passed in as the adapter's click listener, so row taps arrive in the
        // override onClick(v) and not in the onClick property.
        operatorsAdapter = OperatorsAdapter(R.layout.listitem_operator, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dth, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().rvOperator.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.HORIZONTAL, false)
        requireView().rvOperator.adapter = operatorsAdapter

        val tagSettings = pref.settingsData
        // Falls back to "3" when the settings are missing or lack this key.
        val dthOffer = tagSettings?.get("dth_offer_per") ?: "3"

        // The string resource is formatted with the percent and then parsed as HTML so that its
        // markup is shown styled.
        requireView().tvPercent.text = HtmlCompat.fromHtml(
            resources.getString(R.string.offer_per_plus, dthOffer),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )

        clickListener()
        // Runs after the adapter is attached, so the response can fill the list straight away.
        getProviders()
    }

    private fun clickListener() {
        requireView().tvSeePlans.setOnClickListener(onClick)
        requireView().tvPercent.setOnClickListener(onClick)
        requireView().ivQuestion.setOnClickListener(onClick)
        requireView().tvProceed.setOnClickListener(onClick)
    }

    override fun onResume() {
        super.onResume()
        Log.e("tag","dth resume")
    }

    /**
     * Handles only the fixed views wired in clickListener(); list rows use the fragment's
     * onClick(v) override instead.
     */
    val onClick = View.OnClickListener {
        when (it.id) {
            R.id.tvSeePlans -> {
                // The chosen plan comes back through onActivityResult under the same
                // KEY_REQUEST_CODE.
                startActivityForResult<SeePlansActivity>(
                    KEY_REQUEST_CODE
                )
            }
            R.id.ivQuestion, R.id.tvPercent -> {
                toast(resources.getString(R.string.text_question), false)
            }
            R.id.tvProceed -> {
                if (isValid()) {
                    dthRecharge()
                }
            }
        }
    }

    // On Activity Result
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A missing KEY_SEE_PLAN extra fills in "0", which isValid later rejects as below the
        // minimum of 10.
        if (resultCode == Activity.RESULT_OK && requestCode == KEY_REQUEST_CODE && data != null) {
            requireView().etRechargeAmount.setText(data.getIntExtra("KEY_SEE_PLAN", 0).toString())
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llOperator -> {
                // The tag holds the row position stored by OperatorsAdapter.onBind.
                val pos = v.tag as Int
                val item = operatorsAdapter.list[pos]
                val prev = operatorsAdapter.list[prevPos]

                item.isSelected = true
                prev.isSelected = false

                setProviderData(item)

                // Both rows are rebound so the check mark moves from the old row to the new one.
                // prevPos is updated last so the next tap clears this row.
                operatorsAdapter.updateItem(pos, item)
                operatorsAdapter.updateItem(prevPos, prev)

                prevPos = pos
            }
        }
    }

    /**
     * Called on first load, on each row tap and from clear(), so providerId and the header always
     * show the same operator.
     */
    private fun setProviderData(item: ProvidersModel) {
        providerId = item.provider_id
        tvName.text = item.provider_name
        Glide.with(activity!!).load(item.provider_image)
            .apply(RequestOptions().placeholder(R.drawable.placeholder))
            .into(ivOperator)
    }

    /**
     * Call API to get the DTH operators
     */
    private fun getProviders() {
        // type=2 asks for DTH operators, the same value dthRecharge sends as its type parameter.
        val api = BASE_URL + "getOperators?type=2"
        // callApi can return null, so subscribing and adding to the composite are both skipped in
        // that case.
        callApi(requestInterface.getOperators(api), true)?.subscribe({
            onOperators(it)
        }, {
            onResponseFailure(it, true)
        })?.let {
            mCompositeDisposable.add(
                it
            )
        }
    }

    // Get operators API response
    private fun onOperators(resp: CommonResponse) {
        onResponse(true)
        // For an empty list nothing is selected and providerId stays empty.
        arOperators = resp.getArrayData(ProvidersModel::class.java)

        if (arOperators.size != 0) {
            arOperators[0].isSelected = true
            operatorsAdapter.addAll(arOperators)

            setProviderData(operatorsAdapter.getItem(0))
        }
    }

    /**
     * Call DTH recharge API
     */
    private fun dthRecharge() {
        // Parameter names come from string resources. The whole map is encrypted before it is
        // passed to mobileRecharge.
        val input = HashMap<String, String>()
        input[getString(R.string.param_number)] = vUserId
        input[getString(R.string.param_provider_id)] = providerId
        input[getString(R.string.param_amount)] = vAmount
        input[getString(R.string.param_type)] = "2"

        callApi(requestInterface.mobileRecharge(encrypt.encrypt(input)), true)
            ?.subscribe({
                onDthRecharge(it)
            }, {
                onResponseFailure(it, true)
            })?.let {
                mCompositeDisposable.addAll(
                    it
                )
            }
    }

    // DTH recharge API response
    private fun onDthRecharge(resp: CommonResponse) {
        onResponse(true)

        val message = resp.message
        if (message != null) {
            toast(message, false)
        }

        clear()

        val data = resp.getData(RechargeModel::class.java)
        // A reward_points value that is not an integer makes parseInt throw NumberFormatException
        // after the form has already been cleared.
        pref.userRewardPoint = Integer.parseInt(data.reward_points)
    }

    private fun clear() {
        requireView().etUserId.setText("")
        requireView().etRechargeAmount.setText("")

        if (arOperators.size != 0) {
            // Only arOperators is changed here, and the whole list is then redrawn with
            // notifyDataSetChanged.
            arOperators[prevPos].isSelected = false
            arOperators[0].isSelected = true
            prevPos = 0
            operatorsAdapter.notifyDataSetChanged()
            setProviderData(arOperators[0])
        }
    }

    /**
     * Check Validation for API-Call
     */
    private fun isValid(): Boolean {
        // Checks run in order: an empty user id, then an amount that is not a number (e.g. "abc"),
        // then less than 10 (e.g. "9.5"). "10" passes all three checks.
        vUserId = requireView().etUserId.text.toString()
        vAmount = requireView().etRechargeAmount.text.toString()

        if (vUserId.isEmpty()) {
            toast(getString(R.string.enter_user_id), true)
            return false
        } else if (vAmount.toDoubleOrNull() == null) {
            toast(getString(R.string.enter_recharge_amount), true)
            return false
        } else if (vAmount.toDouble() < 10) {
            toast(getString(R.string.error_minimum_amount), true)
            return false
        }

        return true
    }
}

/*
 * Shows the wallet summary: once the view exists it fetches the first page of wallet history,
 * fills the transaction list or an empty state, and shows the reward point balance converted to
 * rupees. The adapter is created before walletList runs because onWalletResponse adds rows to it.
 * See all opens the full history list, and Recharge asks for confirmation before opening the
 * survey partner screen.
 */
package com.talrora.leaderboard.ui.home.wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.CommonResponse
import com.talrora.leaderboard.data.network.model.WalletHistoryResponse
import com.talrora.leaderboard.ui.base.BaseActivity
import com.talrora.leaderboard.ui.base.BaseFragment
import com.talrora.leaderboard.ui.surveypartner.SurveyPartnerActivity
import com.talrora.leaderboard.utils.AppGlobal
import com.talrora.leaderboard.utils.BASE_URL
import com.talrora.leaderboard.utils.FIVE_PER_PAGE

import org.jetbrains.anko.startActivity

class WalletFragment : BaseFragment(), View.OnClickListener {

    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var walletAdapter: WalletAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wallet, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        walletAdapter = WalletAdapter(R.layout.list_item_transactions, this)
        requireView().findViewById<RecyclerView>(R.id.rvWallet).apply {
            layoutManager = LinearLayoutManager(context)
            // Nested scrolling is turned off, so this list does not take part in nested scrolling
            // with its parent.
            isNestedScrollingEnabled = false
            adapter = walletAdapter
        }
        walletList()
        clickListener()
    }

    private fun clickListener() {
        requireView().findViewById<TextView>(R.id.tvSeeAll).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvRecharge).setOnClickListener(this)

    }

    private fun walletList() {
        // Requests only the first page: lastId=0 with FIVE_PER_PAGE items.
        val url = BASE_URL + "getWalletHistory?lastId=0&pageSize=" + FIVE_PER_PAGE
        // When callApi returns null nothing is subscribed; otherwise the subscription is kept in
        // mCompositeDisposable and errors go to onResponseFailure.
        callApi(requestInterface.walletList(url), true)?.subscribe({ response ->
            onWalletResponse(response)
        }, {
            onResponseFailure(it, true)
        })?.let { mCompositeDisposable.add(it) }
    }


    private fun onWalletResponse(resp: CommonResponse) {
        onResponse(true)
        requireView().findViewById<ConstraintLayout>(R.id.clMain).visibility = View.VISIBLE
        val data = resp.getData(WalletHistoryResponse::class.java)
        // A null history leaves the list and the empty state as they were; only a non-null list
        // chooses between them.
        data.history?.let {
            if (it.isNotEmpty()) {
                dataFound()
                walletAdapter.addAll(it)
            } else
                noDataFound()
        }
        // reward_points arrives as a string; toInt throws NumberFormatException if it is not a
        // whole number.
        pref.userRewardPoint = data.reward_points.toInt()
        setWalletBalance(data.reward_points)
    }

    private fun dataFound() {
        requireView().findViewById<RecyclerView>(R.id.rvWallet).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.clNoDataFound).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvSeeAll).visibility = View.VISIBLE
    }

    private fun noDataFound() {
        requireView().findViewById<RecyclerView>(R.id.rvWallet).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.clNoDataFound).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvSeeAll).visibility = View.GONE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvSeeAll -> {
                activity?.startActivity<AllWalletListActivity>()
            }
            R.id.tvRecharge -> {
                // SurveyPartnerActivity starts only when the dialog calls onDialogClick.
                commonConfirmDialogWithButtons(activity!!,
                    object : BaseActivity.OnOkClick {
                        override fun onDialogClick() {
                            activity?.startActivity<SurveyPartnerActivity>()
                        }

                    }, resources.getString(R.string.title_survey_partners), resources.getString(R.string.txtcontinue), "", false, true)
            }

        }
    }

    private fun setWalletBalance(points: String) {
        // Points per rupee come from settings, defaulting to 1000 when the settings or the key are
        // missing; e.g. 5000 points with a factor of 1000 give 5.0 before formatAmount.
        val starRupeeFactor = pref.settingsData?.get("star_point_per_rs") ?: "1000"
        val rs = points.toDouble() / starRupeeFactor.toDouble()

        requireView().findViewById<TextView>(R.id.tvWalletAmount).text =
            resources.getString(R.string.rs, AppGlobal.formatAmount(rs))

        requireView().findViewById<TextView>(R.id.tvNote).text =
            resources.getString(R.string.note_points, starRupeeFactor)

        requireView().findViewById<TextView>(R.id.tvPoints).text = points
    }
}

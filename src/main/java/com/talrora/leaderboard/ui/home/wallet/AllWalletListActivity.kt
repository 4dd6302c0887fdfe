/*
 * Shows the user's wallet history as a paged list fetched from the server. The first page is
 * requested with lastId "0" when the screen opens, and after that the Pagination helper watching
 * the RecyclerView calls onLoadMore, which asks for the page after the id of the adapter's last
 * item. Every response goes through setData, where the from flag chooses between replacing the
 * adapter contents (0) and appending to them (1). An empty first page swaps the list for the
 * no-data view.
 */
package com.talrora.leaderboard.ui.home.wallet

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.CommonResponse
import com.talrora.leaderboard.data.network.model.WalletHistoryResponse
import com.talrora.leaderboard.data.network.model.WalletModel
import com.talrora.leaderboard.ui.base.BaseActivity
import com.talrora.leaderboard.utils.BASE_URL
import com.talrora.leaderboard.utils.PER_PAGE
import com.talrora.leaderboard.utils.Pagination
import com.wang.avi.AVLoadingIndicatorView


class AllWalletListActivity : BaseActivity(),
        View.OnClickListener,
        Pagination.OnLoadMore {


    private lateinit var pagination: Pagination
    private lateinit var walletAdapter: WalletAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_wallet_history)
        findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.wallet_history)

        walletAdapter = WalletAdapter(R.layout.list_item_transactions, this)
        // A from value of 0 marks this as the first page, so its result replaces the adapter
        // contents and shows the loader.
        getWalletList("0", 0, true)
        val rvWallet = findViewById<RecyclerView>(R.id.rvWallet)
        rvWallet.layoutManager = LinearLayoutManager(rvWallet.context)
        rvWallet.adapter = walletAdapter

        pagination = Pagination(findViewById<RecyclerView>(R.id.rvWallet), this)
        pagination.setPaginationListener()
        pagination.setProgressView(findViewById<AVLoadingIndicatorView>(R.id.aviPage))
        clickListener()
    }

    private fun clickListener() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
    }

    // get wallet list from server
    private fun getWalletList(
            lastId: String,
            from: Int,
            isShowLoader: Boolean
    ) {
        // With lastId "0" this gives BASE_URL + "getWalletHistory?lastId=0&pageSize=" followed by
        // PER_PAGE; the cursor is the last item id, not a page number.
        val url = BASE_URL + "getWalletHistory" + "?lastId=" + lastId + "&pageSize=" + PER_PAGE
        val observable = callApi(requestInterface.walletList(url), isShowLoader)
        // The subscription is added to mCompositeDisposable, and failures go to onResponseFailure.
        observable?.subscribe({
            onWalletResponse(it, from)
        }, {
            onResponseFailure(it, true)
        })?.let { mCompositeDisposable.add(it) }
    }

    // on wallet list response
    private fun onWalletResponse(resp: CommonResponse, from: Int) {
        onResponse(true)
        val walletResponse = resp.getData(WalletHistoryResponse::class.java)
        // A null history list leaves the screen as it was.
        val walletList = walletResponse.history
        if (walletList != null) {
            setData(walletList, from)
        }
    }

    // set wallet list in adapter to show in rv
    private fun setData(alWallet: ArrayList<WalletModel>, from: Int) {
        try {
            pagination.setItemLoaded()
            // An empty page appended later changes nothing; only an empty first page shows the
            // no-data layout.
            if (alWallet.isNotEmpty()) {
                dataFound()
                pagination.setItemLoaded()
                // A page shorter than PER_PAGE, for example 7 rows when PER_PAGE is 10, calls
                // setLoadMore(false).
                if (alWallet.size < PER_PAGE.toInt()) pagination.setLoadMore(false)
                if (from == 0) {
                    walletAdapter.addAll(alWallet)
                    Handler().postDelayed({
                        pagination.setLoadMore(true)
                    }, 500)

                } else {
                    walletAdapter.appendAll(alWallet)
                    pagination.setItemLoaded()
                }
            } else {
                if (from == 0) {
                    noDataFound()
                }
            }
        } catch (exe: java.lang.Exception) {
            exe.printStackTrace()
        }
    }

    // show data into recyclerView
    private fun dataFound() {
        findViewById<RecyclerView>(R.id.rvWallet).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.clNoDataFound).visibility = View.GONE
    }

    // show no data found
    private fun noDataFound() {
        findViewById<RecyclerView>(R.id.rvWallet).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.clNoDataFound).visibility = View.VISIBLE
    }

    // pagination function for load more data
    override fun onLoadMore() {
        // Falls back to "0" when the adapter has no last item; otherwise that item's id must be
        // non-null, or the !! throws.
        val lastId: String = if (walletAdapter.getLastItem() == null)
            "0"
        else
            walletAdapter.getLastItem()!!.id!!
        // A from value of 1 with no loader means the results are appended below the existing rows.
        getWalletList(lastId, 1, false)
    }

    override fun onClick(view: View?) {
        view?.let {
            when (it.id) {
                R.id.ivBack -> {
                    onBackPressed()
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back, whether from the system or from ivBack, goes through onForwordClick with finish as
        // its block.
        onForwordClick {
            finish()
        }
    }

}

/*
 * Fetches a list of partner apps and shows each with an install or open button. onResume requests
 * the list every time the screen comes back into view. The response fills the adapter once this
 * app's own entry is dropped. Row button clicks return here through onClick, which relies on the
 * position tag and the isInstalled flag that the adapter sets while binding.
 */
package com.talrora.leaderboard.ui.surveypartner

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.CommonLBSResponse
import com.talrora.leaderboard.data.network.model.SurveyPartner
import com.talrora.leaderboard.ui.base.BaseActivity
import com.talrora.leaderboard.utils.AppGlobal
import com.talrora.leaderboard.utils.BASE_URL_SURVEY_PARTNER_LIST

import kotlinx.android.synthetic.main.activity_survey_partner.*

class SurveyPartnerActivity : BaseActivity(), View.OnClickListener {

    //region object declaration
    lateinit var surveyPartnerAdapter: SurveyPartnerAdapter
    var alSurveyPartner: ArrayList<SurveyPartner> = ArrayList()
    //endregion

    //region activity life cycle methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_survey_partner)

        tvTitle.text = getString(R.string.survey_partner)

        //init vars
        surveyPartnerAdapter = SurveyPartnerAdapter(R.layout.list_item_survey_partner, this)

        //findViewById's
        ivBack.setOnClickListener { onBackPressed() }
        rvSurveyPartner.apply {
            layoutManager = LinearLayoutManager(this@SurveyPartnerActivity)
            adapter = surveyPartnerAdapter
        }
    }

    override fun onResume() {
        super.onResume()
        getSurveyPartnerList()
    }
    //endregion

    //region click events
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvInstallOrOpen -> {
                // The adapter stores the row position as the tag, so this cast holds only for
                // views bound by SurveyPartnerAdapter.
                val pos = v.tag as Int
                val surveyPartnersModel = surveyPartnerAdapter.getItem(pos)
                // isInstalled is set in onBind, so it reflects the install state from when the row
                // was last drawn.
                if (surveyPartnersModel.isInstalled)
                    AppGlobal.openApp(this, surveyPartnersModel.package_name)
                else
                    AppGlobal.openPlaystore(this, surveyPartnersModel.package_name)
            }
        }
    }
    //endregion

    //region api call
    private fun getSurveyPartnerList() {
        // If callApi returns null, nothing is subscribed and the list is not loaded; otherwise the
        // subscription is added to mCompositeDisposable.
        callApi(requestInterface.surveyPartnerList(BASE_URL_SURVEY_PARTNER_LIST), true)?.subscribe({
            onGetSurveyPartners(it)
        }, {
            onResponseFailure(it, true)
        })?.run(mCompositeDisposable::add)
    }
    //endregion

    //region api response
    private fun onGetSurveyPartners(resp: CommonLBSResponse) {
        onResponse(true)
        if (resp.data.isNotEmpty()) {
            dataFound()
            // hide this app from its own partner list
            val packageNameIndex = resp.data.indexOfFirst { it.package_name == packageName }
            // If this app was the only entry, removing it leaves the list empty, so the size check
            // below switches back to the no-data view even after dataFound ran.
            if (packageNameIndex != -1) {
                resp.data.removeAt(packageNameIndex)
            }
            if (resp.data.size == 0)
                noDataFound()
            surveyPartnerAdapter.addAll(resp.data)
        } else {
            noDataFound()
        }
    }
    //endregion

    //region methods
    private fun noDataFound() {
        clNoDataFound.visibility = View.VISIBLE
        rvSurveyPartner.visibility = View.GONE
    }

    private fun dataFound() {
        clNoDataFound.visibility = View.GONE
        rvSurveyPartner.visibility = View.VISIBLE
    }
    //endregion
}

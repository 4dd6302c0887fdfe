/*
 * Shows two lists, question surveys and app surveys, both filled by one network call, with two
 * tabs that switch which list is visible. onViewCreated builds both adapters, reads an optional
 * app survey id from the arguments, subscribes to RxBus updates, attaches the RecyclerViews and
 * then starts surveyList. The response fills both adapters and may open a matching app survey
 * straight away. isSurveyList holds the selected tab and decides which list or empty message
 * dataFound and noDataFound show, while position links the app survey last opened to later RxBus
 * updates.
 */
package com.talrora.leaderboard.ui.home.survey

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.CommonResponse
import com.talrora.leaderboard.data.network.model.MoreApps
import com.talrora.leaderboard.data.network.model.SurveyHomeResponse
import com.talrora.leaderboard.ui.appsurvey.AppSurveyActivity
import com.talrora.leaderboard.ui.base.BaseActivity
import com.talrora.leaderboard.ui.base.BaseFragment
import com.talrora.leaderboard.ui.base.RxBus
import com.talrora.leaderboard.ui.survey.SurveyActivity
import com.talrora.leaderboard.ui.surveypartner.SurveyPartnerActivity
import com.talrora.leaderboard.utils.AppLogger

import org.jetbrains.anko.startActivity

class SurveyFragment : BaseFragment(), View.OnClickListener {
    /**
     * Index in appSurveyAdapter of the app survey last opened, by a row click or by the id match;
     * RxBus "change_data" updates are written at this index, and it starts at 0.
     */
    private var position: Int = 0
    /**
     * True while the question survey tab is selected, false while the app survey tab is.
     */
    private var isSurveyList = true

    private lateinit var surveyAdapter: SurveyAdapter
    private lateinit var appSurveyAdapter: AppSurveyAdapter
    /**
     * Stays empty unless the arguments carry the app survey id key, and an empty value turns off
     * the automatic open in onGetSurveyList.
     */
    private var appSurveyId: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_survey, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        surveyAdapter = SurveyAdapter(R.layout.list_item_survey, this@SurveyFragment)
        appSurveyAdapter = AppSurveyAdapter(R.layout.list_item_app_survey, this@SurveyFragment)

        // The !! requires an arguments bundle and throws if the fragment was created without one;
        // the key is a string resource, so it is looked up through getString.
        if (arguments!!.containsKey(getString(R.string.app_survey_id))) {
            AppLogger.e("app_survey_id", "app_survey_id++ " + arguments?.containsKey(getString(R.string.app_survey_id)))
            appSurveyId = arguments?.getString(getString(R.string.app_survey_id)).toString()
        }

        // Expects a Bundle holding a MoreApps under "change_data" and replaces the item at
        // position with it, so it relies on position still pointing at the item opened; the
        // subscription is handed to setDisposable.
        val disposable =
            RxBus.listen(Bundle::class.java)
                .subscribe(
                    {
                        if (it.containsKey("change_data")) appSurveyAdapter.updateItem(position, it.getSerializable("change_data") as MoreApps)
                    }, {
                        AppLogger.e("PromotionDetailDialog", "Error: " + it.message)
                    }
                )
        setDisposable(disposable)

        // Both lists get their layout manager and adapter before any data arrives; addAll fills
        // them later.
        requireView().findViewById<RecyclerView>(R.id.rvSurvey).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = surveyAdapter
        }

        requireView().findViewById<RecyclerView>(R.id.rvAppSurvey).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = appSurveyAdapter
        }

        // Runs only after both adapters exist, because its response calls addAll on them.
        surveyList()

        requireView().findViewById<TextView>(R.id.tvQASurvey).setOnClickListener(this@SurveyFragment)
        requireView().findViewById<TextView>(R.id.tvAppSurvey).setOnClickListener(this@SurveyFragment)
        requireView().findViewById<TextView>(R.id.tvVisit).setOnClickListener(this@SurveyFragment)
    }

    private fun surveyList() {
        // When callApi returns null, nothing is subscribed; otherwise the subscription joins
        // mCompositeDisposable.
        callApi(requestInterface.surveyList(), true)
            ?.subscribe(
                { t: CommonResponse ->
                    onGetSurveyList(t)
                },
                { t: Throwable ->
                    onResponseFailure(t, true)
                }
            )
            ?.let { mCompositeDisposable.add(it) }
    }


    private fun onGetSurveyList(resp: CommonResponse) {
        onResponse(true)
        Log.e("tag", "data" + resp.rawData)
        val homeData = resp.getData(SurveyHomeResponse::class.java)
        // Visibility is decided by SurveyList alone; ApplicationList below only fills its adapter
        // and never changes what is shown.
        if (homeData.SurveyList.size > 0) {
            dataFound()
            surveyAdapter.addAll(homeData.SurveyList)
        } else noDataFound()

        if (homeData.ApplicationList.size > 0) {
            appSurveyAdapter.addAll(homeData.ApplicationList)
            // For example, with appSurveyId "12", the first item whose id.toString() is "12" is
            // found, its index is stored in position and its detail opens; with no match, nothing
            // opens.
            if (appSurveyId.isNotEmpty()) {
                appSurveyAdapter.getAll().firstOrNull { it.id.toString() == appSurveyId }?.let {
                    position = appSurveyAdapter.getAll().indexOf(it)
                    openAppSurveyDetail(it)
                }
            }
        }
    }

    /**
     * Hides the empty view and both lists first, then shows just the list of the selected tab, so
     * at most one list is visible.
     */
    private fun dataFound() {
        requireView().findViewById<NestedScrollView>(R.id.llNoDataFound).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rvAppSurvey).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rvSurvey).visibility = View.GONE
        if (isSurveyList) requireView().findViewById<RecyclerView>(R.id.rvSurvey).visibility = View.VISIBLE
        else requireView().findViewById<RecyclerView>(R.id.rvAppSurvey).visibility = View.VISIBLE
    }

    /**
     * The empty message text follows the selected tab.
     */
    private fun noDataFound() {
        requireView().findViewById<NestedScrollView>(R.id.llNoDataFound).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.rvSurvey).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rvAppSurvey).visibility = View.GONE
        if (isSurveyList) requireView().findViewById<TextView>(R.id.tvTitleNoDataFound).text = resources.getString(R.string.no_survey)
        else requireView().findViewById<TextView>(R.id.tvTitleNoDataFound).text = resources.getString(R.string.no_app_survey)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvAppSurvey -> {
                isSurveyList = false
                setSelection(
                    requireView().findViewById<TextView>(R.id.tvAppSurvey),
                    requireView().findViewById<TextView>(R.id.tvQASurvey)
                )
                // The newly selected tab shows its list when its adapter holds items, otherwise
                // the empty view.
                if (appSurveyAdapter.getAll().size != 0) {
                    dataFound()
                } else {
                    noDataFound()
                }
            }

            R.id.tvQASurvey -> {
                isSurveyList = true
                setSelection(
                    requireView().findViewById<TextView>(R.id.tvQASurvey),
                    requireView().findViewById<TextView>(R.id.tvAppSurvey)
                )
                if (surveyAdapter.getAll().size != 0) {
                    dataFound()
                } else {
                    noDataFound()
                }
            }

            R.id.tvVisit -> {
                // SurveyPartnerActivity starts only from the dialog's onDialogClick.
                commonConfirmDialogWithButtons(activity!!, object : BaseActivity.OnOkClick {
                    override fun onDialogClick() {
                        activity?.startActivity<SurveyPartnerActivity>()
                    }
                }, resources.getString(R.string.title_survey_partners), resources.getString(R.string.txtcontinue), "", false, true)
            }

            // Row clicks arrive here because both adapters were built with this fragment as
            // listener; app survey rows carry their index under the R.id.position tag.
            R.id.clAppSurvey -> {
                // Stored in the field so that a later RxBus "change_data" update replaces this
                // same item.
                position = v.getTag(R.id.position) as Int
                openAppSurveyDetail(appSurveyAdapter.getItem(position))
            }

            R.id.llSurvey -> {
                // This local shadows the field: question survey rows keep their index in the plain
                // tag, and the field position is left unchanged.
                val position = v.tag as Int
                val surveyModel = surveyAdapter.list.get(position)
                // Only the first survey in the list may be started
                if (position == 0) {
                    // Video surveys first show a warning dialog and then open YoutubeActivity with
                    // the link, id and reward; other surveys open SurveyActivity directly with the
                    // id and reward.
                    if (surveyModel.is_video == "1") {
                        commonConfirmDialog(activity!!, object : BaseActivity.OnOkClick {
                            override fun onDialogClick() {
                                activity?.startActivity<YoutubeActivity>(
                                    "ARG_YOUTUBE_VIDEO_ID" to surveyModel.video_link,
                                    "KEY_SURVEY_ID" to surveyModel.id,
                                    "KEY_REWARD_POINTS" to surveyModel.reward_star
                                )
                            }
                        }, resources.getString(R.string.warning_full_video), false, true)
                    } else {
                        activity?.startActivity<SurveyActivity>(
                            "KEY_SURVEY_ID" to surveyModel.id, "KEY_REWARD_POINTS" to surveyModel.reward_star
                        )
                    }
                } else {
                    // Any row after the first only shows a warning toast.
                    toast(resources.getString(R.string.warning_sequence_survey), true)
                }
            }
        }
    }

    private fun openAppSurveyDetail(moreApps: MoreApps) {
        // Passes the selected MoreApps to AppSurveyActivity under the "data_more_app" extra.
        activity?.startActivity<AppSurveyActivity>("data_more_app" to moreApps)

    }

    /**
     * The first view gets the highlighted background and white text, the second the plain
     * background and black text; each tab handler passes its own tab first.
     */
    private fun setSelection(tvSelected: TextView, tvUnSelected: TextView) {
        tvSelected.background = ContextCompat.getDrawable(activity!!,
            R.drawable.bg_btn_radius_colorprimary_twenty
        )
        tvSelected.setTextColor(
            ContextCompat.getColor(activity!!,
                R.color.colorWhite
            )
        )
        tvUnSelected.background = ContextCompat.getDrawable(activity!!,
            R.drawable.bg_btn_prepaid_radius_twenty
        )
        tvUnSelected.setTextColor(
            ContextCompat.getColor(activity!!,
                R.color.colorBlack
            )
        )
    }

}

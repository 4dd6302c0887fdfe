/*
 * Lists the notifications kept in preferences and turns a tap on one into navigation chosen by its
 * type string. The adapter tags each row with its position and sends its clicks here, where the
 * position picks the item and its type decides which screen, browser link or message to open.
 * Admin messages reopen this same activity with the text as an extra, which onCreate then shows as
 * a toast.
 */
package com.talrora.leaderboard.ui.notification

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.talrora.leaderboard.R
import com.talrora.leaderboard.ui.base.BaseActivity
import com.talrora.leaderboard.ui.contactus.ContactUsActivity
import com.talrora.leaderboard.ui.dailyrewards.DailyRewardsActivity
import com.talrora.leaderboard.ui.invite.ReferEarnActivity
import com.talrora.leaderboard.ui.main.MainActivity
import com.talrora.leaderboard.ui.surveypartner.SurveyPartnerActivity

import kotlinx.android.synthetic.main.activity_notification.*

import org.jetbrains.anko.browse
import org.jetbrains.anko.startActivity

class NotificationActivity : BaseActivity(), View.OnClickListener {

    private lateinit var adapterNotification: NotificationAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)

        initView()
        // The toast appears only when the extra is present and non-empty, so a plain launch from
        // elsewhere shows just the list.
        intent.getStringExtra("extra_msg")?.takeIf { it.isNotEmpty() }?.let { toast(it, false) }
        onClickListener()
    }

    private fun onClickListener() {
        ivBack.setOnClickListener(this)
    }

    private fun initView() {
        tvTitle.text = resources.getString(R.string.notification)

        adapterNotification = NotificationAdapter(R.layout.listitem_notification, this)
        rvNotification.run {
            layoutManager = LinearLayoutManager(this@NotificationActivity)
            adapter = adapterNotification
        }

        // An empty stored list hides the RecyclerView and shows the no-data view instead.
        if (pref.getNotification().size > 0) {
            rvNotification.visibility = View.VISIBLE
            clNoDataFound.visibility = View.GONE
            adapterNotification.addAll(pref.getNotification())
        } else {
            rvNotification.visibility = View.GONE
            clNoDataFound.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                onBackPressed()
            }
            R.id.clNotification -> {
                // The tag holds the adapter position set in NotificationAdapter.onBind, so this
                // cast relies on each clNotification view being tagged there.
                val position = v.tag as Int

                val item = adapterNotification.getItem(position)
                when (item.type) {
                    "nt_admin_message", "withdraw_request" -> {
                        // An empty message opens nothing, since the new instance would skip the
                        // toast anyway.
                        if (item.message.isNotEmpty()) {
                            startActivity<NotificationActivity>("extra_msg" to item.message)
                        }
                    }
                    "bonus_score", "my_profile", "my_history", "recharge", "survey_complete" -> {
                        // Hands the type and value on as extras for MainActivity to read.
                        startActivity<MainActivity>(
                            "extra_type" to item.type,
                            "extra_value" to item.value
                        )
                    }
                    "custom_link" -> {
                        // Only a non-empty value goes to the browser; types not listed in this
                        // when are ignored.
                        if (item.value.isNotEmpty()) {
                            browse(item.value)
                        }
                    }
                    "invite" -> {
                        startActivity<ReferEarnActivity>()
                    }
                    "daily_reward" -> {
                        startActivity<DailyRewardsActivity>()
                    }
                    "contact_us" -> {
                        startActivity<ContactUsActivity>()
                    }
                    "partner_game" -> {
                        startActivity<SurveyPartnerActivity>()
                    }
                }
            }
        }
    }
}

/*
 * Supplies the four recharge pages and their tab headers from parallel lists indexed by position,
 * so tabTitles, imageResId and background must keep the same length and order. getCount comes from
 * tabTitles, getItem maps positions 0 to 3 to their fragments, and getTabView builds the matching
 * header. For example, position 2 gives PayTmFragment with the "PayTm" title, the paytm icon and
 * the yellow background.
 */
package com.talrora.leaderboard.ui.home.recharge

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.talrora.leaderboard.R
import com.talrora.leaderboard.ui.home.recharge.dth.DthFragment
import com.talrora.leaderboard.ui.home.recharge.mobile.MobileFragment
import com.talrora.leaderboard.ui.home.recharge.paypal.PaylPalFragment
import com.talrora.leaderboard.ui.home.recharge.paytm.PayTmFragment
import com.talrora.leaderboard.utils.BaseUtils

/**
 * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches RESUMED, and the other
 * pages stop at STARTED.
 */
class RechargeViewPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){

    val tabTitles = arrayListOf("Mobile","DTH","PayTm","PayPal")
    val imageResId = arrayListOf(R.drawable.mobile,R.drawable.dth,R.drawable.paytm,R.drawable.paypal)
    val background = arrayListOf(R.drawable.bg_btn_radius_blue_twenty,R.drawable.bg_btn_radius_green_twenty,R.drawable.bg_btn_radius_yellow_twenty,R.drawable.bg_btn_radius_lightred_twenty)

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> {
                MobileFragment()
            }
            1 -> {
                DthFragment()
            }
            2 -> {
                PayTmFragment()
            }
            3 -> {
                PaylPalFragment()
            }
            else -> {
                Fragment()
            }
        }
    }

    override fun getCount(): Int {
        return tabTitles.size
    }

    fun getTabView(position: Int): View {
        // The view is inflated with a null parent, so the root's layout params are not applied,
        // and the caller installs it as a tab's custom view. get throws for any position past the
        // end of the lists.
        val view = LayoutInflater.from(BaseUtils.getContext()).inflate(R.layout.custom_tab_view, null)
        val tvRechargeType = view.findViewById<TextView>(R.id.tvRechargeType)
        tvRechargeType.text = tabTitles.get(position)
        val ivRechargeType = view.findViewById<ImageView>(R.id.ivRechargeType)
        ivRechargeType.setImageResource(imageResId.get(position))
        val clRechargeType = view.findViewById<ConstraintLayout>(R.id.clRechargeType)
        clRechargeType.setBackgroundResource(background.get(position))
        return view
    }

}

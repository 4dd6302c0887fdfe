/*
 * Hosts the recharge tabs. The layout is inflated empty, and a task posted 150 ms after
 * onViewCreated builds the pager adapter and attaches it. That task then gives each tab the
 * adapter's custom view and hides the loader shown before posting.
 */
package com.talrora.leaderboard.ui.home.recharge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.talrora.leaderboard.R
import com.talrora.leaderboard.ui.base.BaseFragment

class RechargeFragment : BaseFragment(){

    var rechargeViewPagerAdapter: RechargeViewPagerAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recharge, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showLoader()
        try {
            handler.postDelayed(Runnable {
                // childFragmentManager ties the page fragments to this fragment's lifecycle rather
                // than the activity's.
                rechargeViewPagerAdapter = RechargeViewPagerAdapter(childFragmentManager);
                val viewPager = requireView().findViewById<ViewPager?>(R.id.vpRecharge)
                if(viewPager != null){
                    viewPager?.adapter = rechargeViewPagerAdapter
                    // A limit of 4 is more than the three neighbours any page can have among four
                    // tabs, so no page is torn down when switching tabs.
                    viewPager?.offscreenPageLimit = 4

                    // setupWithViewPager creates one tab per adapter page, so it must run before
                    // the loop below, which replaces each tab's view.
                    requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
                    for (position in 0 until  requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount) {
                        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)?.customView =
                            rechargeViewPagerAdapter?.getTabView(position)
                    }
                    hideLoader()
                }
            },150)

        }catch (e: java.lang.Exception){
            e.printStackTrace()
        }
    }
}

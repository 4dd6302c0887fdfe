/*
 * Supplies ViewPager pages for a list of banners, inflating one image layout per position and
 * loading the banner's fullImage into it with Glide. The shared click listener goes on each page's
 * outer layout with the position as its tag, so one listener can tell banners apart by reading the
 * tag and calling getItem. instantiateItem returns the page view as the key object, which is why
 * isViewFromObject compares by identity and destroyItem removes that view directly.
 */
package com.talrora.leaderboard.ui.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.gigamole.library.ShadowLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.talrora.leaderboard.R
import com.talrora.leaderboard.SurveyApp
import com.talrora.leaderboard.data.network.model.BannerModel

class BannerAdapter constructor(private val arBanner: ArrayList<BannerModel>, val onClickListener: View.OnClickListener) : PagerAdapter() {


    /**
     * The inflater comes from the application instance, not from the pager's context.
     */
    internal var mLayoutInflater: LayoutInflater = SurveyApp.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater



    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = mLayoutInflater.inflate(R.layout.listitem_image, container, false)
        val ivBanner = itemView.findViewById<View>(R.id.ivBanner) as RoundedImageView
        val llLayout = itemView.findViewById<View>(R.id.llLayout) as ShadowLayout

        Glide.with(SurveyApp.instance).load(arBanner.get(position).fullImage).into(ivBanner)

        container.addView(itemView)
        llLayout.setOnClickListener(onClickListener)
        llLayout.setTag(position)

        return itemView
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        return arBanner.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    fun getItem(position: Int): BannerModel {
        return arBanner.get(position)
    }
}

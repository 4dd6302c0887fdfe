/*
 * Rows live in a public list, and each bound row's view, position and item go to the one OnBind
 * set through setOnBinding. Every row uses the same layout. mContext is captured from the
 * RecyclerView on attach and from the parent on view creation, so the lazy ad loader can only be
 * read after one of those. addAll replaces the data, appendAll adds to it, and both redraw the
 * whole list.
 */
package com.talrora.leaderboard.ui.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.talrora.leaderboard.utils.BIG_ADS_GAP
import com.talrora.leaderboard.utils.NativeAdsLoader

/**
 * Base RecyclerView adapter on plain views (the View twin of [BaseBinderAdapter])
 * Rows are inflated from [layout] and bound through [OnBind]
 * Also holds the native ads slots of the list: [adsGap], [adsHashMap], [nativeAdsLoader]
 */
abstract class BaseAdapter<T>(
    private val layout: Int,
    @Suppress("UNUSED_PARAMETER") vararg doFilter: Boolean
) : RecyclerView.Adapter<BaseAdapter.ViewHolder>() {

    private var mOnBind: OnBind<T>? = null

    val list: ArrayList<T> = ArrayList()

    lateinit var mContext: Context

    /**
     * An ad slot follows every adsGap-th item
     */
    val adsGap: Int = BIG_ADS_GAP

    /**
     * Loaded ads, per slot
     */
    val adsHashMap = HashMap<Int, Any>()

    /**
     * Created on first read from mContext; reading it before attach throws, because the lateinit
     * context is still unset.
     */
    val nativeAdsLoader: NativeAdsLoader by lazy { NativeAdsLoader(mContext) }

    interface OnBind<T> {
        fun onBind(view: View, position: Int, data: T)
    }

    fun setOnBinding(onBind: OnBind<T>) {
        mOnBind = onBind
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mContext = recyclerView.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        return ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With no callback set, rows stay as inflated. position indexes list directly, which
        // getItemCount keeps in step.
        mOnBind?.onBind(holder.itemView, position, list[position])
    }

    override fun getItemCount(): Int = list.size

    fun addAll(dataList: List<T>) {
        list.clear()
        list.addAll(dataList)
        notifyDataSetChanged()
    }

    fun appendAll(dataList: List<T>) {
        list.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * position must be inside the list, else IndexOutOfBoundsException; only that row is rebound.
     */
    fun updateItem(position: Int, item: T) {
        list[position] = item
        notifyItemChanged(position)
    }

    fun getItem(position: Int): T = list[position]

    fun getLastItem(): T? = list.lastOrNull()

    /**
     * Returns the live list, not a copy, so changes made through it bypass the adapter's
     * notifications.
     */
    fun getAll(): List<T> = list

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}

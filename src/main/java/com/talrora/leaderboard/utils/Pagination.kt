package com.talrora.leaderboard.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.wang.avi.AVLoadingIndicatorView

/**
 * Load more for a RecyclerView with a LinearLayoutManager
 * Calls [OnLoadMore.onLoadMore] once when the last item is visible, while load more is enabled;
 * the caller ends the loading with [setItemLoaded]
 */
class Pagination(private val recyclerView: RecyclerView, private val listener: OnLoadMore) {

    private var progressView: AVLoadingIndicatorView? = null
    /**
     * Set when onLoadMore fires and cleared only by setItemLoaded, so only one load runs at a
     * time.
     */
    private var isLoading = false
    private var loadMore = false

    interface OnLoadMore {
        fun onLoadMore()
    }

    /**
     * Call this once; each call adds another scroll listener.
     */
    fun setPaginationListener() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                checkLoadMore()
            }
        })
    }

    fun setProgressView(view: AVLoadingIndicatorView) {
        progressView = view
    }

    fun setItemLoaded() {
        isLoading = false
        progressView?.hide()
    }

    fun setLoadMore(enabled: Boolean) {
        loadMore = enabled
        // A short list cannot be scrolled: check once it is laid out
        if (enabled) recyclerView.post { checkLoadMore() }
    }

    private fun checkLoadMore() {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val count = layoutManager.itemCount
        // An empty list never loads more. Until setItemLoaded is called after a load, no further
        // load fires.
        if (!loadMore || isLoading || count == 0) return
        // Example: with 20 items and last visible position 19, 19 ≥ 20 − 1, so the next page
        // loads.
        if (layoutManager.findLastVisibleItemPosition() >= count - 1) {
            isLoading = true
            progressView?.show()
            listener.onLoadMore()
        }
    }
}

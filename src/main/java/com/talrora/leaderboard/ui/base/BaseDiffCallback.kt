/*
 * Compares two item lists by position for DiffUtil. The optional checkers answer first, and
 * equals() is the fallback for both identity and contents. With no checkers set, an edited item
 * counts as a different item, so it is removed and inserted rather than changed. Checkers must be
 * set before the diff is calculated, since DiffUtil reads them while calculating.
 */
package com.talrora.leaderboard.ui.base

import androidx.recyclerview.widget.DiffUtil

/**
 * DiffUtil callback for the adapters
 * Items are compared with equals() unless a checker interface is set
 */
class BaseDiffCallback<T>(private val oldList: List<T>, private val newList: List<T>) : DiffUtil.Callback() {

    private var mItemChecker: ItemCheckerInterface<T>? = null
    private var mItemContentsChecker: ItemContentsCheckerInterface<T>? = null

    fun setItemCheckerInterface(itemCheckerInterface: ItemCheckerInterface<T>) {
        mItemChecker = itemCheckerInterface
    }

    fun setItemContentsCheckerInterface(itemContentsCheckerInterface: ItemContentsCheckerInterface<T>) {
        mItemContentsChecker = itemContentsCheckerInterface
    }

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        // Example: old and new items with the same id but new text are the same item only when a
        // checker compares ids; plain equals() says they differ.
        return mItemChecker?.areItemsTheSame(oldItem, newItem) ?: (oldItem == newItem)
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        return mItemContentsChecker?.areContentsTheSame(oldItem, newItem) ?: (oldItem == newItem)
    }

    interface ItemCheckerInterface<T> {
        fun areItemsTheSame(oldItem: T, newItem: T): Boolean
    }

    interface ItemContentsCheckerInterface<T> {
        fun areContentsTheSame(oldItem: T, newItem: T): Boolean
    }
}

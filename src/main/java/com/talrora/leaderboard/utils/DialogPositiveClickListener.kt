/*
 * Callback reporting that the item at a given index was removed.
 */
package com.talrora.leaderboard.utils

interface DialogPositiveClickListener<T> {
    fun removed(index: Int, item: T)
}

/*
 * Holds a withdrawal reply whose reward points default to "0".
 */
package com.talrora.leaderboard.data.network.model

data class WithdrawResponse(
    val reward_points: String="0"
)

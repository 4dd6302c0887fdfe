/*
 * Non-Serializable pair; reward_points is text defaulting to "0", transaction_id nullable.
 */
package com.talrora.leaderboard.data.network.model

data class RechargeModel(
        val reward_points: String = "0",
        val transaction_id : String? = ""
)

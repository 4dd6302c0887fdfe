/*
 * Carries a nullable history list plus reward points defaulting to "0".
 */
package com.talrora.leaderboard.data.network.model

data class WalletHistoryResponse(

    val history: ArrayList<WalletModel>?,
   val  reward_points:String = "0"

)

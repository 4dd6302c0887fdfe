/*
 * Holds a list of daily reward offers and an optional image string, both defaulting to empty.
 */
package com.talrora.leaderboard.data.network.model

import java.io.Serializable

data class DailyRewardResponse(val Offers: ArrayList<DailyRewardInfoModel> = ArrayList(), val image: String? = "") : Serializable

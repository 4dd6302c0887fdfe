/*
 * Holds one daily reward entry with offer, user and display fields; only offer_id is non-nullable.
 */
package com.talrora.leaderboard.data.network.model

import java.io.Serializable

data class DailyRewardModel(
    val offer_id: String = "",
    val user_id: String? = "",
    val name: String? = "",
    val title: String? = "",
    val winning_of_the_date: String? = "",
       val avatar: String? = "",

):Serializable

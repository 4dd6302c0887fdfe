/*
 * Describes one daily reward offer; id is non-null and the other fields are nullable strings.
 */
package com.talrora.leaderboard.data.network.model

import java.io.Serializable

data class DailyRewardInfoModel(
    val id: String = "",
    val title: String? = "",
    val offer_text: String? = "",
    val description: String? = "",
    val created_at: String? = "",
    val status: String? = "",
):Serializable

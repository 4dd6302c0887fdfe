/*
 * Describes one banner; every field is nullable and defaults to an empty string.
 */
package com.talrora.leaderboard.data.network.model

import java.io.Serializable

data class BannerModel(
    val id: String? = "",
    val image: String? = "",
    val fullImage: String? = "",
    val type: String? = "",
    val link: String? = "",
):Serializable

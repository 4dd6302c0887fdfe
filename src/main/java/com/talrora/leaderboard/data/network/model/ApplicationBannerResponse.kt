/*
 * Wraps a list of banners, which defaults to an empty list when omitted.
 */
package com.talrora.leaderboard.data.network.model

import java.util.ArrayList

data class ApplicationBannerResponse(
    val banners: ArrayList<BannerModel> = ArrayList(),
)

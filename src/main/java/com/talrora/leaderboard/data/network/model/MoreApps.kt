/*
 * Describes one listed app by id, title, logo, package name and keyword, with coupon counts for
 * day one and day two.
 */
package com.talrora.leaderboard.data.network.model

import java.io.Serializable

/**
 * Only the install days and install date fields are mutable, as nullable Ints defaulting to 0.
 */
data class MoreApps(
    val id: Int? = 0,
    val title: String? = "",
    val logo: String? = "",
    val package_name: String = "",
    val keyword: String? = "",
    val day1_coupon: Int = 0,
    val day2_coupon: Int = 0,
    var application_install_days: Int? = 0,
    var application_install_date: Int? = 0
) : Serializable

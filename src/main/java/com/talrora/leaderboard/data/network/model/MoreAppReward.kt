/*
 * Groups reward counters as nullable strings, each defaulting to "0" rather than empty.
 */
package com.talrora.leaderboard.data.network.model

data class MoreAppReward(
    var total_semi_coupon: String? = "0",
    var application_install_days: String? = "0",
    var application_install_date: String? = "0",
    var total_spin: String? = "0",
    var total_life: String? = "0"
)

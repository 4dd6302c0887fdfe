/*
 * Holds settings as nullable empty-default strings; the daily survey limit alone is non-null,
 * defaulting to "10".
 */
package com.talrora.leaderboard.data.network.model

import java.io.Serializable

data class SettingsData (
    var reward_points: String?=""  ,
    var paytm_offer_per: String?="" ,
    var paypal_offer_per: String?="",
    var star_point_per_rs: String?="",
    var daily_survey_limit: String="10"


) : Serializable {

}

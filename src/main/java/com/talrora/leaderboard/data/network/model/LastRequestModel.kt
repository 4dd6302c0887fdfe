/*
 * Carries an optional phone and email, each defaulting to an empty string.
 */
package com.talrora.leaderboard.data.network.model

data class LastRequestModel(
    val phone: String? = "", val email: String? = "")

/*
 * Holds a user's login details as mutable fields; token and refer_code are never null, and
 * reward_points is a string starting at "0".
 */
package com.talrora.leaderboard.data.network.model

import java.io.Serializable

/**
 * Implements Serializable, so any field added here must also be serializable.
 */
data class LoginModel(
    var name: String? = "",
    var device_token: String? = "",
    var last_login: String? = "",
    var token: String = "",
    var avatar: String? = "",
    var avatar_file: String? = "",
    var email: String? = "",
    var gender: String? = "",
    var dob: String? = "",
    var reward_points: String = "0",
    var refer_code: String = ""
) : Serializable

/*
 * Generic response envelope: a mutable success flag, a message, an optional payload of type T and
 * an optional token.
 */
package com.talrora.leaderboard.data.network.model

import java.io.Serializable

data class BaseResponse<T>(
    var success: Boolean,
    val message: String,
    val data: T? = null,
    val token: String? = null,
) : Serializable

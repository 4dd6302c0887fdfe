/*
 * One wallet entry; every field is a nullable string, with no defaults.
 */
package com.talrora.leaderboard.data.network.model

import java.io.Serializable

class WalletModel (
    val id: String?,
    val walletsMsg: String?,
    val type: String?,
    val created_at: String?
): Serializable

/*
 * Immutable Serializable pair of nullable strings, with data-class equality and copy.
 */
package com.talrora.leaderboard.data.network.model

import java.io.Serializable

data class PromoCode (
    val promoCode : String?,
    val promoCodeDesc : String?
): Serializable {
}

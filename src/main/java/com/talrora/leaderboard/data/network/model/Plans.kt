/*
 * Immutable Serializable value with nullable type, description and amount fields.
 */
package com.talrora.leaderboard.data.network.model

import java.io.Serializable

data class Plans (
    val planType : String?,
    val planDesc : String?,
    val planAmount : Int?

): Serializable {
}

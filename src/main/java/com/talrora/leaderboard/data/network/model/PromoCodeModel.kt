/*
 * Immutable Serializable record keeping every value as text; only id and promo_code are
 * non-nullable.
 */
package com.talrora.leaderboard.data.network.model

import java.io.Serializable

data class PromoCodeModel(
   val id:String="",
   val promo_code:String="",
   val amount:String?="",
   val min_transaction:String?="",
   val is_per:String?="",
   val description:String?="",
   val type:String?=""
): Serializable

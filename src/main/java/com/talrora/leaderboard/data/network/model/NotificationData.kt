/*
 * Mutable holder of four strings, all defaulting to empty strings.
 */
package com.talrora.leaderboard.data.network.model

data class NotificationData(
    var title : String = "",
    var message : String = "",
    var type : String = "",
    var value : String = "",
)

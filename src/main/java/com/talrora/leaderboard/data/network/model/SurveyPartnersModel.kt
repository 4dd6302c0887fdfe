/*
 * Partner entry; a plain class, so it compares by identity, and only isInstalled can change.
 */
package com.talrora.leaderboard.data.network.model

import java.io.Serializable

class SurveyPartnersModel (
     val id: String = "",
     val title: String?="" ,
    val package_name: String = "",
    val logo: String?="" ,
    var isInstalled: Boolean = false
): Serializable

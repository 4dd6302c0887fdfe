/*
 * Holds a nullable Int image, nullable name and required non-null description.
 */
package com.talrora.leaderboard.data.network.model

import java.io.Serializable

data class SurveyPartner(

     val image: Int?,
     val gameName: String?,
     val gameDesc: String


): Serializable

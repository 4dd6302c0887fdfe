/*
 * Pairs app and survey lists, each defaulting to a new empty ArrayList.
 */
package com.talrora.leaderboard.data.network.model

import java.io.Serializable

data class SurveyHomeResponse(
    val ApplicationList: ArrayList<MoreApps> = ArrayList(),
    val SurveyList: ArrayList<SurveyModel> = ArrayList()


) : Serializable {

}

/*
 * Describes one survey; title and description alone may be null, and every field defaults to
 * empty.
 */
package com.talrora.leaderboard.data.network.model

import java.io.Serializable

data class SurveyModel (

    var id: String = "",
    var title: String?="" ,
    var description: String?="" ,
    var reward_star: String ="",
    var is_video: String = "",
    var video_link: String = ""


) : Serializable {

}

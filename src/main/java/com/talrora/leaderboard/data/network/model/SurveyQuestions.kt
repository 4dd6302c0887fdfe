/*
 * One survey question and its answers; selectedAns alone is mutable, letting the chosen answer be
 * stored on the object.
 */
package com.talrora.leaderboard.data.network.model

import java.io.Serializable

class SurveyQuestions (
     val id: String = "",
     val survey_id: String = "",
     val question: String = "",
     val question_type: String = "",
     val answer_type: String? = "",
     val question_media: String? = "",
     var selectedAns: String? = "",
     val answers: ArrayList<Answer> = ArrayList()
): Serializable

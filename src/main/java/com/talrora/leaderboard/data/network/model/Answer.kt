/*
 * Holds one answer choice; isSelected is the only mutable field.
 */
package com.talrora.leaderboard.data.network.model

import java.io.Serializable

class Answer(
    val id: String = "",
    val question_id: String? = "",
    val answer: String?,
    var isSelected: Boolean = false
):Serializable

/*
 * Serializable single-field holder; not a data class, so equality is by identity.
 */
package com.talrora.leaderboard.data.network.model

import java.io.Serializable

class Profile(
    val file_name : String = ""
) : Serializable{}

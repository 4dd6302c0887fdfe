/*
 * Gson-mapped response holding a success flag, a message and a list of survey partners.
 */
package com.talrora.leaderboard.data.network.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class CommonLBSResponse {
    @SerializedName("success")
    var success = false

    @SerializedName("message")
    val message: String? = ""

    /**
     * Read from the JSON key data1 rather than data.
     */
    @SerializedName("data1")
    var data: ArrayList<SurveyPartnersModel> = ArrayList()
}

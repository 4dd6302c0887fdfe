/*
 * Mutable Serializable record of string fields plus an isSelected flag defaulting to false.
 */
package com.talrora.leaderboard.data.network.model

import java.io.Serializable

/**
 * Only provider_name and provider_code accept null; every field has a default, so a no-argument
 * constructor exists.
 */
data class ProvidersModel(
        var provider_id: String = "",
        var provider_name: String? = "",
        var provider_code: String? = "",
        var service_id: String = "",
        var service: String = "",
        var provider_image: String = "",
        var status: String = "",
        var isSelected: Boolean = false
): Serializable {

}

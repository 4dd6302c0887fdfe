/*
 * Holds a response whose data field arrives as EncryptedData. Each accessor passes that field
 * through encrypt.decrypt again on every call, then parses the result with JSONObject or Gson.
 */
package com.talrora.leaderboard.data.network.model

import com.cears.utility.Encrypt
import com.cears.utility.EncryptedData
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import org.json.JSONObject

class CommonResponse {
    /**
     * Created on first access and then reused by all four accessors.
     */
    private val encrypt: Encrypt by lazy {
        Encrypt()
    }

    private val gson: Gson by lazy {
        Gson()
    }

    @SerializedName("success")
    var success = false

    @SerializedName("message")
    val message: String? = ""

    @SerializedName("data")
    var data: EncryptedData = EncryptedData("", "")

    val rawData: String
        get() = encrypt.decrypt(data)

    /**
     * Throws if the decrypted text is not a valid JSON object.
     */
    val respJsonObject: JSONObject
        @Throws(Exception::class)
        get() = JSONObject(encrypt.decrypt(data))

    fun <T> getData(type: Class<T>): T {
        return gson.fromJson<T>(encrypt.decrypt(data), type)
    }

    /**
     * Creates a new Gson instance here instead of using the shared lazy one.
     */
    fun <T> getArrayData(type: Class<T>): ArrayList<T> {

        return Gson().fromJson<ArrayList<T>>(
            encrypt.decrypt(data),
            ListOf(type)
        )


    }
}

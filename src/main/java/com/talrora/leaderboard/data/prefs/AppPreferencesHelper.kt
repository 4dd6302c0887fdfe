/*
 * Persists the app's session and cached data in one private SharedPreferences file: login flag,
 * auth and device tokens, the user profile, a settings map, the notification list and counters.
 * Booleans and most integers go through the base class's string helpers as text and are parsed
 * back on read, while objects and collections are stored as Gson JSON strings. Logging out through
 * isLogin(false) wipes the file but writes the two tokens back, so callers that need the tokens to
 * survive should use it rather than clearPreferences.
 */
package com.talrora.leaderboard.data.prefs

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talrora.leaderboard.data.network.model.LoginModel
import com.talrora.leaderboard.data.network.model.NotificationData
import com.talrora.leaderboard.ui.base.BasePreference
import com.talrora.leaderboard.utils.AppLogger

class AppPreferencesHelper(context: Context, prefFileName: String) :
    BasePreference(context, prefFileName) {
    init {
        // Points prefs at the private file named prefFileName, which every accessor below reads
        // and writes.
        prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
    }

    fun setLogin(value: Boolean) {
        // Booleans are kept as the text "true" or "false"; the getter treats anything other than
        // "true", including a missing key, as logged out.
        setValueInPref("KEY_ISLOGIN", if (value) "true" else "false")
    }

    val isLogin: Boolean
        get() {
            val data = getValueFromPref("KEY_ISLOGIN", "false")
            return data == "true"
        }

    fun setString(key: String, value: String) {
        setValueInPref(key, value)
    }

    fun getString(key: String, defaultValue: String): String {
        return getValueFromPref(key, defaultValue)
    }

    fun setInt(key: String, value: Int) {
        // Unlike the other numeric values here, which are stored as text, these two use native int
        // storage, so the two styles must not share a key: getInt on a key holding a string throws
        // ClassCastException.
        prefs.edit().putInt(key, value).apply()
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return prefs.getInt(key, defaultValue)
    }

    fun clearPreferences() {
        // Removes every key, including both tokens; apply() commits asynchronously.
        prefs.edit().clear().apply()
    }

    fun setToken(token: String) {
        prefs.edit().putString(KEY_TOKEN, token).apply()
    }

    fun setDeviceToken(deviceToken: String) {
        prefs.edit().putString(KEY_DEVICE_TOKEN, deviceToken).apply()
    }

    fun getDeviceToken(): String {
        return prefs.getString(KEY_DEVICE_TOKEN, "")
    }

    fun getToken(): String {
        return prefs.getString(KEY_TOKEN, "")
    }

    fun setIsReportSubmited(isSbmited: Boolean) {
        setValueInPref(KEY_ISSUE_SUBMITED, if (isSbmited) "true" else "false")
    }

    val isReportSubmited: Boolean
        get() {
            val data = getValueFromPref(KEY_ISSUE_SUBMITED, "false")
            return data == "true"
        }

    fun setUserData(userData: LoginModel) {
        val gson = Gson()
        val json = gson.toJson(userData)
        setValueInPref(KEY_LOGIN_DATA, json)
    }

    val userData: LoginModel
        get() {
            // Any failure while reading or parsing the stored JSON falls back to a freshly
            // constructed LoginModel rather than throwing.
            try {
                val gson = Gson()
                val json = prefs.getString(KEY_LOGIN_DATA, null)
                return gson.fromJson(json, LoginModel::class.java)
            } catch (ex: Exception) {
                return LoginModel()
            }
        }

    /**
     * Passing true only sets the flag. Passing false writes the flag, then clears the whole file,
     * so the flag key disappears and isLogin reads its default "false"; the two tokens are read
     * before the wipe and written back after it.
     */
    fun isLogin(value: Boolean) {
        setLogin(value)
        if (value) return

        // Keep both tokens across the logout wipe
        val deviceToken = getDeviceToken()
        val token = getToken()
        clearPreferences()
        setDeviceToken(deviceToken)
        setToken(token)
    }

    var userRewardPoint: Int
        get() {
            val str = getValueFromPref(KEY_USER_REWARD_POINT, "0")
            // A missing key parses the default "0"; stored text that is not an integer makes toInt
            // throw NumberFormatException.
            return str.toInt()
        }
        set(point) {
            setValueInPref(KEY_USER_REWARD_POINT, point.toString())
        }

    fun setSettingsData(settingsData: HashMap<String, String>) {
        val gson = Gson()
        val json = gson.toJson(settingsData)
        setValueInPref(KEY_SETTINGS_DATA, json)
    }

    val settingsData: HashMap<String, String?>
        get() = Gson().fromJson(
            getValueFromPref(KEY_SETTINGS_DATA, null),
            object : TypeToken<HashMap<String?, String?>?>() {}.type
        )
            ?: HashMap<String, String?>()

    fun setNotification(data: ArrayList<NotificationData>) {
        val gson = Gson()
        val json = gson.toJson(data)
        setValueInPref(KEY_NOTIFICATION, json)
    }

    fun getNotification(): ArrayList<NotificationData> {
        var data: ArrayList<NotificationData>? = ArrayList<NotificationData>()
        val type = object : TypeToken<ArrayList<NotificationData>>() {}.type
        try {
            // A missing key gives an empty string, which Gson parses to null; a parse error is
            // logged and leaves the empty list assigned above. Either way the null check below
            // makes the result non-null.
            data =
                Gson().fromJson<ArrayList<NotificationData>?>(prefs.getString(KEY_NOTIFICATION, ""), type)
        } catch (ex: Exception) {
            AppLogger.e("in getNews from pref", ex)
        }
        if (null == data) data = ArrayList<NotificationData>()

        return data
    }

    fun setNotificationCount(count: Int) {
        setValueInPref(KEY_NOTIFICATION_COUNT, count.toString())
    }

    fun addNotificationCount(count: Int) {
        val valuse = getNotificationCount()
        // Read, add, write back: a stored "3" plus count 1 writes "4".
        setValueInPref(KEY_NOTIFICATION_COUNT, (count + valuse).toString())
    }

    private fun getNotificationCount(): Int {
        val data = getValueFromPref(KEY_NOTIFICATION_COUNT, "0")
        return data.toInt()
    }

    fun GetAdClick(): Int {
        // Ad clicks live under the key "adclick", not a KEY_-prefixed name.
        val data = getValueFromPref(KEY_AD_CLICK, "0")
        return data.toInt()
    }

    fun SetAdClick(click: Int) {
        setValueInPref(KEY_AD_CLICK, click.toString())
    }

    companion object {
        const val KEY_TOKEN: String = "KEY_TOKEN"
        const val KEY_DEVICE_TOKEN: String = "KEY_DEVICE_TOKEN"
        const val KEY_ISLOGIN = "KEY_ISLOGIN"
        const val KEY_ISSUE_SUBMITED: String = "KEY_ISSUE_SUBMITED"
        const val KEY_LOGIN_DATA = "KEY_LOGIN_DATA"
        const val KEY_SETTINGS_DATA = "KEY_SETTINGS_DATA"
        const val KEY_USER_REWARD_POINT = "KEY_USER_REWARD_POINT"
        const val KEY_NOTIFICATION = "KEY_NOTIFICATION"
        const val KEY_NOTIFICATION_COUNT = "KEY_NOTIFICATION_COUNT"
        const val KEY_AD_CLICK = "adclick"
    }
}

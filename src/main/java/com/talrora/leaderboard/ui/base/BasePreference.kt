package com.talrora.leaderboard.ui.base

import android.content.Context
import android.content.SharedPreferences

/**
 * Base class for the shared preferences helpers
 * Stores every value as a String
 */
open class BasePreference(context: Context, prefFileName: String) {

    var prefs: SharedPreferences = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)

    fun setValueInPref(key: String, value: String) {
        // apply() writes to disk asynchronously, but the new value can be read back at once.
        prefs.edit().putString(key, value).apply()
    }

    /**
     * @return the stored value, else [default], else "" when there is neither
     */
    fun getValueFromPref(key: String, default: String?): String {
        return prefs.getString(key, default) ?: ""
    }
}

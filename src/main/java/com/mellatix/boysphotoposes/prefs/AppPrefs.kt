/*
 * Wraps one private SharedPreferences file, PHOTOPOSES, behind typed getters and a string setter.
 * All state lives in the companion object, so every AppPrefs shares one prefs and one editor.
 * getOrCreate must run before any getter, because the getters dereference prefs with !! and throw
 * if it is still null.
 */
package com.mellatix.boysphotoposes.prefs

import android.content.Context
import android.content.SharedPreferences

class AppPrefs {
    fun getInt(key: String, defVal: Int): Int {
        return prefs!!.getInt(key, defVal)
    }

    fun getString(key: String, defVal: String): String {
        return prefs!!.getString(key, defVal)!!
    }

    fun getBoolean(key: String, defVal: Boolean): Boolean {
        return prefs!!.getBoolean(key, defVal)
    }

    // Reads each stored value with its default; the results are not used.
    fun resetDefaults() {
        getBoolean(registrationStatusKey, false)
        getInt(rateusCountKey, 0)
        getBoolean(isRateusKey, false)
        getString(fcmTokenKey, "")
        getInt(firstKey, 0)
    }

    /**
     * The safe calls make this a silent no-op when getOrCreate has not run, whereas the getters
     * throw. commit writes synchronously through the shared editor.
     */
    fun putString(key: String, value: String) {
        editor?.putString(key, value)
        editor?.commit()
    }

    companion object {
        val PREF_NAME = "PHOTOPOSES"
        var instance: AppPrefs? = null
        var prefs: SharedPreferences? = null
        var editor: SharedPreferences.Editor? = null
        var context: Context? = null
        private var registrationStatusKey = "RegistrationStatus"
        private var rateusCountKey = "RateusCount"
        private var isRateusKey = "isRateus"
        private var fcmTokenKey = "fcmToken"
        var currDateKey = "currDate"
        var tokanKey = "tokan"
        private var firstKey = "first"
        /**
         * Only the first call stores its context and opens the preferences. Later calls ignore
         * their argument and return the same instance.
         */
        fun getOrCreate(context: Context): AppPrefs {
            if (instance == null) {
                this.context = context
                prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                editor = prefs?.edit()
                instance = AppPrefs()
            }
            return instance!!
        }
    }
}

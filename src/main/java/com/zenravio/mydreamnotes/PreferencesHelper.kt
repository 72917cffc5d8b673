/*
 * Wraps the app's default SharedPreferences in four string properties. Each property reads its
 * stored value once, when the helper is built, and falls back to "". Each setter updates the
 * cached field and then writes it back with apply(). Because every activity builds its own helper,
 * a write made through one instance shows up only in instances created afterwards.
 */
package com.zenravio.mydreamnotes

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class PreferencesHelper(context: Context) {

    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)


    var deviceToken = preferences.getString(DEVICE_TOKEN, "")
        set(value) {
            field = value
            // apply() writes in the background and reports no failure; the field is set first so
            // the getter returns the new value at once.
            preferences.edit().putString(DEVICE_TOKEN, value).apply()
        }

    var instance_uuid = preferences.getString(INSTANCE_UUID, "")
        set(value) {
            field = value
            preferences.edit().putString(INSTANCE_UUID, value).apply()
        }
    var email = preferences.getString(EMAIL, "")
        set(value) {
            field = value
            preferences.edit().putString(EMAIL, value).apply()
        }

    var instance_token = preferences.getString(INSTANCE_TOKEN, "")
        set(value) {
            field = value
            preferences.edit().putString(INSTANCE_TOKEN, value).apply()
        }

    companion object {

        /**
         * Changing any key string orphans values already saved under the old key, so the affected
         * property reads back as "".
         */
        private const val DEVICE_TOKEN = "data.source.prefs.DEVICE_TOKEN"
        private const val INSTANCE_UUID = "instance_uuid"
        private const val EMAIL = "email"
        private const val INSTANCE_TOKEN = "instance_token"
        val DEVELOP_MODE = false
    }
}

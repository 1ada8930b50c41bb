// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (config backend that can't be had
// here): no backend, so a fetch activates nothing and every key reads its static default ("", 0,
// false); the app then falls back to its own defaults, as it does for an unset key.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {
    private var settings = FirebaseRemoteConfigSettings.Builder().build()

    @Synchronized
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    /** Gives false: nothing new was fetched, so nothing was activated. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    // No value was ever activated, so each key reads the static default of its type (or a
    // value a test set as the console's).
    fun getString(key: String): String = testValues[key] ?: ""

    fun getLong(key: String): Long = 0L

    fun getBoolean(key: String): Boolean = false

    companion object {
        private val instance = FirebaseRemoteConfig()
        private val testValues = java.util.concurrent.ConcurrentHashMap<String, String>()

        /** For tests: the string the console serves for [key]; null takes it away again. */
        @JvmStatic
        fun testSetValue(key: String, value: String?) {
            if (value == null) testValues.remove(key) else testValues[key] = value
        }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}

package com.alralia.alralia.components

import android.content.Context
import android.os.LocaleList
import androidx.appcompat.app.AppCompatActivity
import com.alralia.alralia.services.localstorage.LocalStorage
import java.util.Locale

/**
 * Superclass for LS activities.
 */
abstract class LocalizedActivity : AppCompatActivity() {
    /**
     * Custom wrapper to set the activity Locale.
     * Has been implemented to override the systems Locale when the language is changed in the app.
     *
     * @param newBase Context instance
     */
    override fun attachBaseContext(newBase: Context) {
        // Runs before the activity's resources exist, so the stored language must be applied here
        // to reach every string this activity loads.
        val localStorage = LocalStorage.createInstance(newBase)
        // A null stored language throws; an empty one keeps the system locale.
        val language = localStorage.currentLanguage!!

        if (language.isNotEmpty()) {
            // "en-US" or "en_US" gives ["en", "US"], so Locale("en", "US"). Any other part count
            // passes the whole string as the language.
            val result = language.split("[-_]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            val locale = if (result.size == 2) {
                val (language, country) = result

                Locale(language,  country)
            } else {
                Locale(language)
            }

            val configuration = newBase.resources.configuration
            val localeList = LocaleList(locale)
            // Also changes the process-wide default, so code reading the default locale agrees
            // with these resources.
            LocaleList.setDefault(localeList)
            configuration.setLocales(localeList)

            // Resources are resolved from this wrapped context, so the activity uses the chosen
            // locale rather than the system one.
            super.attachBaseContext(newBase.createConfigurationContext(configuration))
        } else {
            super.attachBaseContext(newBase)
        }
    }
}

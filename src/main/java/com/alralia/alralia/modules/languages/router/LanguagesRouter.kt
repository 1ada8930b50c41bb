/*
 * Leaves the languages screen by closing its activities and relaunching the app's launch activity;
 * if the activity has already been collected, nothing happens.
 */
package com.alralia.alralia.modules.languages.router

import com.alralia.alralia.modules.languages.activity.LanguagesActivity
import java.lang.ref.WeakReference

class LanguagesRouter(
    private val activity: WeakReference<LanguagesActivity>
) : LanguagesRouterInput {

    override fun openMainActivity(isFirstStart: Boolean) {
        activity.get()?.let {
            it.finishAffinity()

            try {
                val intent = it.packageManager?.getLaunchIntentForPackage(it.packageName)
                intent?.let { launchIntent ->
                    launchIntent.putExtra("OPENED_FROM_ONBOARDING_LANGUAGES_EXTRA", isFirstStart)
                    it.startActivity(launchIntent)
                }
            } catch (error: Exception) {
            }
        }
    }
}

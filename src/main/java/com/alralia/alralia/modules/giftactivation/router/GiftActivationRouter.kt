/*
 * Navigates away from the gift activation screen through a weakly held activity, so each call does
 * nothing once that activity has been collected.
 */
package com.alralia.alralia.modules.giftactivation.router

import android.content.Intent
import com.alralia.alralia.modules.giftactivation.activity.GiftActivationActivity
import java.lang.ref.WeakReference

class GiftActivationRouter(
    private val activity: WeakReference<GiftActivationActivity>
) : GiftActivationRouterInput {

    override fun close() {
        activity.get()?.finish()
    }

    override fun openMainActivity() {
        activity.get()?.apply {
            // Finishes every activity below this one in the task first, then starts the app's own
            // launch intent if the package manager returns one; any exception is swallowed.
            finishAffinity()
            try {
                val intent: Intent? = packageManager?.getLaunchIntentForPackage(packageName)
                if (intent != null) {
                    startActivity(intent)
                }
            } catch (_: Exception) { }
        }
    }
}

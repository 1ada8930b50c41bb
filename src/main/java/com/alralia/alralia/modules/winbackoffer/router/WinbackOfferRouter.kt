/*
 * Handles navigation that leaves the screen: finishing the activity, or opening the terms or
 * privacy page in an external viewer through ACTION_VIEW intents. The activity is held weakly, so
 * each method does nothing once it is gone.
 */
package com.alralia.alralia.modules.winbackoffer.router

import android.content.Intent
import android.net.Uri

import com.alralia.alralia.modules.winbackoffer.activity.WinbackOfferActivity

import java.lang.ref.WeakReference

class WinbackOfferRouter(
    private val activity: WeakReference<WinbackOfferActivity>,
) : WinbackOfferRouterInput {
    override fun close() {
        activity.get()?.finish()
    }

    override fun openTermsAndConditions() {
        // The activity serves as the Context for both the handler lookup and the launch.
        val context = activity.get() ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/terms"))
        // resolveActivity returns null when no installed app can open the URL; skipping
        // startActivity then avoids ActivityNotFoundException.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }

    override fun openPrivacyPolicy() {
        val context = activity.get() ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/privacy"))
        // Same guard as for terms: nothing launches without a handler.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }
}

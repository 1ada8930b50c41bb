/*
 * Handles navigation requests from the paywall: it can finish the paywall activity or open the
 * terms or privacy page in an external viewer. The activity is held through a weak reference, so
 * every call does nothing once that activity has been collected.
 */
package com.alralia.alralia.modules.paywall.router

import android.content.Intent
import android.net.Uri
import com.alralia.alralia.modules.paywall.activity.PaywallActivity
import java.lang.ref.WeakReference

class PaywallRouter (
    private val activity : WeakReference<PaywallActivity>
) : PaywallRouterInput {
    override fun closeActivity() {
        activity.get()?.finish()
    }

    override fun openTermsAndConditions() {
        activity.get()?.let {
            val url = "https://vendor.example/terms"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // The intent is started only when some installed app can handle it, which avoids the
            // exception startActivity throws when nothing resolves.
            if (intent.resolveActivity(it.packageManager) != null) {
                it.startActivity(intent)
            }
        }
    }

    override fun openPrivacyPolicy() {
        activity.get()?.let {
            val url = "https://vendor.example/privacy"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (intent.resolveActivity(it.packageManager) != null) {
                it.startActivity(intent)
            }
        }
    }
}

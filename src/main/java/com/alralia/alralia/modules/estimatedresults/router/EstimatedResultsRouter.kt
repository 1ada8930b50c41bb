/*
 * Carries out the estimated-results screen's navigation on its weakly held activity: it opens the
 * paywall tagged with a first-launch source, or finishes the screen.
 */
package com.alralia.alralia.modules.estimatedresults.router

import android.content.Intent

import com.alralia.alralia.modules.estimatedresults.activity.EstimatedResultsActivity
import com.alralia.alralia.modules.paywall.activity.PaywallActivity
import com.alralia.alralia.services.analytics.mixpanel.model.Source

import java.lang.ref.WeakReference

class EstimatedResultsRouter(private val activity: WeakReference<EstimatedResultsActivity>)
    : EstimatedResultsRouterInput {

    //region EstimatedResultsRouterInput

    override fun openPaywall() {
        val paywallIntent = Intent(activity.get(), PaywallActivity::class.java)
        paywallIntent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.FIRST_LAUNCH)
        activity.get()?.startActivity(paywallIntent)
        // Finishing after startActivity takes this screen off the back stack, so leaving the
        // paywall does not return here.
        activity.get()?.finish()
    }

    override fun closeActivity() {
        activity.get()?.finish()
    }

    //endregion

}

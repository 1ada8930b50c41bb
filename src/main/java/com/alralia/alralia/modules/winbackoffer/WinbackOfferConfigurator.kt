/*
 * Builds the winback offer screen's dependencies and hands the interactor and router to the
 * activity. The router and presenter wrap the activity in weak references, and the paywall service
 * and networking share the one API service. The interactor also receives analytics, app-level
 * storage and three values read from the launching Intent. The Intent must therefore carry the
 * source extra before configure runs.
 */
package com.alralia.alralia.modules.winbackoffer

import com.alralia.alralia.Application
import com.alralia.alralia.modules.winbackoffer.activity.WinbackOfferActivity
import com.alralia.alralia.modules.winbackoffer.interactor.WinbackOfferInteractor
import com.alralia.alralia.modules.winbackoffer.networking.WinbackOfferNetworking
import com.alralia.alralia.modules.winbackoffer.presenter.WinbackOfferPresenter
import com.alralia.alralia.modules.winbackoffer.router.WinbackOfferRouter
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.analytics.internal.InternalAnalytics
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.paywall.PaywallService
import com.alralia.alralia.services.remoteconfig.RemoteConfigService

import java.lang.ref.WeakReference

object WinbackOfferConfigurator {

    fun configure(activity: WinbackOfferActivity) {
        // This cast throws unless the app's own Application subclass is running, and that subclass
        // is what supplies mixpanelAnalytics and localStorage.
        val app = activity.application as Application
        val router = WinbackOfferRouter(WeakReference(activity))
        val presenter = WinbackOfferPresenter(WeakReference(activity))
        val remoteConfigService = RemoteConfigService()
        val paywallService = PaywallService(NetworkApi.service)

        val interactor = WinbackOfferInteractor(
            presenter,
            WinbackOfferNetworking(NetworkApi.service),
            paywallService,
            InternalAnalytics(WeakReference(activity)),
            InternalAnalyticsV2(WeakReference(activity)),
            app.mixpanelAnalytics,
            app.localStorage,
            remoteConfigService,
            getActivitySource(activity),
            getEpisodeName(activity),
            getIsFirstOffer(activity)
        )

        activity.configure(interactor, router)
    }

    private fun getActivitySource(activity: WinbackOfferActivity): Source {
        // The non-null cast throws if the extra is missing or is not a Source, so every launcher
        // has to set ACTIVITY_SOURCE_EXTRA, as the watch list router does.
        return activity.intent.getSerializableExtra("ACTIVITY_SOURCE_EXTRA") as Source
    }

    private fun getEpisodeName(activity: WinbackOfferActivity): String {
        // A missing episode name becomes an empty string.
        return activity.intent.getStringExtra("EPISODE_NAME_EXTRA") ?: ""
    }

    private fun getIsFirstOffer(activity: WinbackOfferActivity): Boolean {
        // Falls back to false when the extra is absent, which matches the value the watch list
        // router sends.
        return activity.intent.getBooleanExtra("IS_FIRST_OFFER_EXTRA", false)
    }

}

/*
 * Builds the journey screen's collaborators and hands them to the fragment. The router and
 * presenter hold the fragment weakly. The interactor gets the presenter, storage, paywall,
 * networking, remote config and three analytics services, then fragment.configure receives the
 * interactor and router. The fragment must already be attached to an activity.
 */
package com.alralia.alralia.modules.journey

import com.alralia.alralia.Application
import com.alralia.alralia.modules.journey.fragment.JourneyFragment
import com.alralia.alralia.modules.journey.interactor.JourneyInteractor
import com.alralia.alralia.modules.journey.networking.JourneyNetworking
import com.alralia.alralia.modules.journey.presenter.JourneyPresenter
import com.alralia.alralia.modules.journey.router.JourneyRouter
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.analytics.internal.InternalAnalytics
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2
import com.alralia.alralia.services.paywall.PaywallService
import com.alralia.alralia.services.remoteconfig.RemoteConfigService

import java.lang.ref.WeakReference

object JourneyConfigurator {
    fun configure(fragment: JourneyFragment) {

        // Without an attached activity there is no application to read from, so nothing is built
        // and the fragment stays unconfigured.
        val activity = fragment.activity ?: return
        val router = JourneyRouter(WeakReference(fragment))
        val presenter = JourneyPresenter(WeakReference(fragment))
        // Local storage and Mixpanel analytics come from the shared application object instead of
        // being created per screen.
        val localStorage = (activity.application as Application).localStorage
        val paywallService = PaywallService(NetworkApi.service)
        val networking = JourneyNetworking(NetworkApi.service)
        val remoteConfig = RemoteConfigService()
        val analytics = (activity.application as Application).mixpanelAnalytics
        val internalAnalytics = InternalAnalytics(WeakReference(activity))
        val internalAnalyticsV2 = InternalAnalyticsV2(WeakReference(activity))
        val interactor = JourneyInteractor(
            presenter,
            localStorage,
            paywallService,
            networking,
            remoteConfig,
            analytics,
            internalAnalytics,
            internalAnalyticsV2
        )
        return fragment.configure(interactor, router)
    }
}

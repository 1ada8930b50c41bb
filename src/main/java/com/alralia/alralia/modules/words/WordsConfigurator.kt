/*
 * Wires the words screen's collaborators together and hands them to the fragment. configure builds
 * a router and a presenter that hold the fragment only through weak references. It takes local
 * storage and Mixpanel analytics from the Application object and creates networking and paywall
 * services over NetworkApi.service. It then passes the presenter, storage, services and analytics
 * into a WordsInteractor. The fragment itself receives only the interactor and the router.
 */
package com.alralia.alralia.modules.words

import com.alralia.alralia.Application
import com.alralia.alralia.modules.words.fragment.WordsFragment
import com.alralia.alralia.modules.words.interactor.WordsInteractor
import com.alralia.alralia.modules.words.interactor.WordsInteractorInput
import com.alralia.alralia.modules.words.networking.WordsNetworking
import com.alralia.alralia.modules.words.networking.WordsNetworkingInput
import com.alralia.alralia.modules.words.presenter.WordsPresenter
import com.alralia.alralia.modules.words.presenter.WordsPresenterInput
import com.alralia.alralia.modules.words.router.WordsRouter
import com.alralia.alralia.modules.words.router.WordsRouterInput
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2Input
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.localstorage.LocalStorageInput
import com.alralia.alralia.services.paywall.PaywallService
import com.alralia.alralia.services.paywall.PaywallServiceInput

import java.lang.ref.WeakReference

object WordsConfigurator {
    fun configure(fragment: WordsFragment) {
        // With no attached activity there is no application to read storage and analytics from, so
        // the method returns early and leaves the fragment unconfigured.
        val context = fragment.activity ?: return
        val router: WordsRouterInput = WordsRouter(WeakReference(fragment))
        val presenter: WordsPresenterInput = WordsPresenter(WeakReference(fragment))
        // The cast requires the process's application to be com.alralia.alralia.Application; any
        // other class throws ClassCastException here and again for the analytics below.
        val storage: LocalStorageInput = (context.application as Application).localStorage
        val networking: WordsNetworkingInput = WordsNetworking(
            apiService = NetworkApi.service)
        val paywallService: PaywallServiceInput = PaywallService(
            apiService = NetworkApi.service)
        val mixpanelAnalytics: MixpanelAnalyticsInput = (context.application as Application).mixpanelAnalytics
        // Internal analytics holds the activity weakly as well, so this object does not keep it
        // alive.
        val internalAnalytics: InternalAnalyticsV2Input = InternalAnalyticsV2(WeakReference(context))
        val interactor: WordsInteractorInput = WordsInteractor(
            presenter = presenter,
            localStorage = storage,
            networking = networking,
            paywallService = paywallService,
            mixpanelAnalytics = mixpanelAnalytics,
            internalAnalyticsV2 = internalAnalytics,
        )
        fragment.configure(interactor = interactor, router = router)
    }
}

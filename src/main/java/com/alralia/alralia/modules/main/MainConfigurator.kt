/*
 * Builds the main screen's components by hand and passes them to the activity. The router and
 * presenter hold the activity only weakly. The interactor receives the presenter, networking,
 * analytics, paywall, remote config and storage, plus values read from the launching intent.
 * configure needs an activity whose application is this app's Application class, or the cast
 * throws.
 */
package com.alralia.alralia.modules.main

import com.alralia.alralia.Application
import com.alralia.alralia.modules.main.activity.MainActivity
import com.alralia.alralia.modules.main.interactor.MainInteractor
import com.alralia.alralia.modules.main.networking.MainNetworking
import com.alralia.alralia.modules.main.presenter.MainPresenter
import com.alralia.alralia.modules.main.router.MainRouter
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.analytics.internal.InternalAnalytics
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2
import com.alralia.alralia.services.paywall.PaywallService
import com.alralia.alralia.services.remoteconfig.RemoteConfigService
import java.lang.ref.WeakReference

object MainConfigurator {

    /**
     * These three boolean extras default to false when the intent lacks them, and the first uses
     * the key that LanguagesRouter sets.
     */
    private fun getOpenedFromOnboardingLanguages(activity: MainActivity): Boolean =
        activity.intent.getBooleanExtra("OPENED_FROM_ONBOARDING_LANGUAGES_EXTRA", false)

    private fun getOpenJourneyTab(activity: MainActivity): Boolean =
        activity.intent.getBooleanExtra("OPEN_JOURNEY_TAB_EXTRA", false)

    private fun getOpenWordsToLearn(activity: MainActivity): Boolean =
        activity.intent.getBooleanExtra("OPEN_WORDS_TO_LEARN_EXTRA", false)

    fun configure(activity: MainActivity) {

        val router = MainRouter(WeakReference(activity))

        val presenter = MainPresenter(WeakReference(activity))
        val app = (activity.application as Application)
        val remoteConfigService = RemoteConfigService()
        val networkService = NetworkApi.service

        val interactor = MainInteractor(
            presenter = presenter,
            networking = MainNetworking(networkService),
            internalAnalytics = InternalAnalytics(WeakReference(activity)),
            internalAnalyticsV2 = InternalAnalyticsV2(WeakReference(activity)),
            mixpanelAnalytics = app.mixpanelAnalytics,
            paywallService = PaywallService(networkService),
            remoteConfigService = remoteConfigService,
            localStorage = app.localStorage,
            emailAuthLink = activity.intent.data,
            openedFromOnboardingLanguages = getOpenedFromOnboardingLanguages(activity),
            openJourneyTab = getOpenJourneyTab(activity),
            openWordsToLearn = getOpenWordsToLearn(activity)
        )

        activity.configure(interactor, router)
    }
}

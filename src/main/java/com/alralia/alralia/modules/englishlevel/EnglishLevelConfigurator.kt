/*
 * Wires up the English level screen from its activity. It builds the router, presenter, networking
 * layer and analytics, and joins them in an interactor seeded with the level passed in the
 * launching intent. It then hands the interactor and router back to the activity. Router,
 * presenter and internal analytics hold the activity only through weak references, so they do not
 * keep it alive.
 */
package com.alralia.alralia.modules.englishlevel

import com.alralia.alralia.Application
import com.alralia.alralia.modules.englishlevel.activity.EnglishLevelActivity
import com.alralia.alralia.modules.englishlevel.interactor.EnglishLevelInteractor
import com.alralia.alralia.modules.englishlevel.interactor.EnglishLevelInteractorInput
import com.alralia.alralia.modules.englishlevel.networking.EnglishLevelNetworking
import com.alralia.alralia.modules.englishlevel.networking.EnglishLevelNetworkingInput
import com.alralia.alralia.modules.englishlevel.presenter.EnglishLevelPresenter
import com.alralia.alralia.modules.englishlevel.presenter.EnglishLevelPresenterInput
import com.alralia.alralia.modules.englishlevel.router.EnglishLevelRouter
import com.alralia.alralia.modules.englishlevel.router.EnglishLevelRouterInput
import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2Input
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import java.lang.ref.WeakReference

object EnglishLevelConfigurator {

    fun configure(activity: EnglishLevelActivity) {
        val router: EnglishLevelRouterInput = EnglishLevelRouter(WeakReference(activity))
        val presenter: EnglishLevelPresenterInput = EnglishLevelPresenter(WeakReference(activity))

        val networking: EnglishLevelNetworkingInput = EnglishLevelNetworking(NetworkApi.service)
        // Mixpanel analytics comes from the application object rather than being created for this
        // screen. The cast throws ClassCastException if the activity's application is not the
        // app's Application class.
        val mixpanelAnalytics: MixpanelAnalyticsInput = (activity.application as Application).mixpanelAnalytics
        val internalAnalyticsV2: InternalAnalyticsV2Input = InternalAnalyticsV2(WeakReference(activity))

        val interactor: EnglishLevelInteractorInput = EnglishLevelInteractor(
            presenter,
            networking,
            mixpanelAnalytics,
            internalAnalyticsV2,
            getCurrentEnglishLevel(activity)
        )

        activity.configure(interactor, router)
    }

    /**
     * A missing extra, or an extra of another type, yields null through the safe cast, so the
     * interactor then starts with no current level.
     */
    private fun getCurrentEnglishLevel(activity: EnglishLevelActivity): EnglishLevel? {
        return activity.intent.getSerializableExtra("CURRENT_ENGLISH_LEVEL_EXTRA") as? EnglishLevel
    }
}

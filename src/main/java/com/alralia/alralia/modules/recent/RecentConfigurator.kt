/*
 * Wires up the recent screen: it builds the router and presenter, each holding only a weak
 * reference to the activity, and builds the interactor around the presenter with its networking,
 * storage, analytics and paywall dependencies. It then hands the interactor and router to the
 * activity, which must happen before the activity uses either, since it keeps them in lateinit
 * fields.
 */
package com.alralia.alralia.modules.recent

import com.alralia.alralia.Application
import com.alralia.alralia.modules.recent.activity.RecentActivity
import com.alralia.alralia.modules.recent.interactor.RecentInteractor
import com.alralia.alralia.modules.recent.networking.RecentNetworking
import com.alralia.alralia.modules.recent.presenter.RecentPresenter
import com.alralia.alralia.modules.recent.router.RecentRouter
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.paywall.PaywallService
import java.lang.ref.WeakReference

object RecentConfigurator {

    fun configure(
        activity: RecentActivity
    ) {
        val router = RecentRouter(
            WeakReference(activity)
        )

        val presenter = RecentPresenter(
            WeakReference(activity)
        )

        val interactor = RecentInteractor(
            presenter = presenter,
            recentNetworking = RecentNetworking(
                apiService = NetworkApi.service
            ),
            localStorage = (activity.application as Application).localStorage,
            mixpanelAnalytics = (activity.application as Application).mixpanelAnalytics,
            paywallService = PaywallService(
                apiService = NetworkApi.service
            )
        )

        activity.configure(
            interactor = interactor,
            router = router
        )
    }
}

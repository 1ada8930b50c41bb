/*
 * Wires the favorites-list screen together. It builds a router and a presenter that hold the
 * activity only weakly. It builds an interactor that reports to that presenter and draws on the
 * network service, the application's local storage and analytics, and the source read from the
 * launching intent. It then hands the interactor and router back to the activity. This must run
 * before the activity touches either one, since the activity's lateinit fields are set only here.
 */
package com.alralia.alralia.modules.favoriteslist

import com.alralia.alralia.Application
import com.alralia.alralia.modules.favoriteslist.activity.FavoritesListActivity
import com.alralia.alralia.modules.favoriteslist.interactor.FavoritesListInteractor
import com.alralia.alralia.modules.favoriteslist.networking.FavoritesListNetworking
import com.alralia.alralia.modules.favoriteslist.presenter.FavoritesListPresenter
import com.alralia.alralia.modules.favoriteslist.router.FavoritesListRouter
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import java.lang.ref.WeakReference

object FavoritesListConfigurator {

    fun configure(activity: FavoritesListActivity) {
        val router = FavoritesListRouter(WeakReference(activity))

        val presenter = FavoritesListPresenter(WeakReference(activity))
        val application = (activity.application as Application)
        val interactor = FavoritesListInteractor(
            presenter = presenter,
            networking = FavoritesListNetworking(NetworkApi.service),
            localStorage = application.localStorage,
            mixpanelAnalytics = application.mixpanelAnalytics,
            source = getSource(activity)
        )

        activity.configure(
            interactor = interactor,
            router = router
        )
    }

    private fun getSource(activity: FavoritesListActivity): Source {
        // The launching intent must carry a Source under ACTIVITY_SOURCE; if the extra is missing,
        // the non-null cast throws.
        return activity.intent.getSerializableExtra(FavoritesListActivity.ACTIVITY_SOURCE) as Source
    }
}

/*
 * Builds and connects the watch list screen's parts. The router and presenter hold weak references
 * to the activity, and the presenter feeds the interactor. The interactor also gets networking,
 * analytics, local storage, a paywall service and the pack id from the launching intent. Only the
 * interactor and router are handed back to the activity.
 */
package com.alralia.alralia.modules.watchlist

import com.alralia.alralia.Application
import com.alralia.alralia.modules.watchlist.activity.WatchListActivity
import com.alralia.alralia.modules.watchlist.interactor.WatchListInteractor
import com.alralia.alralia.modules.watchlist.interactor.WatchListInteractorInput
import com.alralia.alralia.modules.watchlist.networking.WatchListNetworking
import com.alralia.alralia.modules.watchlist.presenter.WatchListPresenter
import com.alralia.alralia.modules.watchlist.router.WatchListRouter
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.paywall.PaywallService
import java.lang.ref.WeakReference

object WatchListConfigurator {

    fun configure(activity: WatchListActivity) {
        // Weak references let the activity be collected once destroyed, even while router or
        // presenter objects still exist.
        val watchListRouter = WatchListRouter(WeakReference(activity))
        val watchListPresenter = WatchListPresenter(WeakReference(activity))
        val watchListInteractor: WatchListInteractorInput = WatchListInteractor(
            watchListPresenter,
            WatchListNetworking(NetworkApi.service),
            (activity.application as Application).mixpanelAnalytics,
            (activity.application as Application).localStorage,
            PaywallService(NetworkApi.service),
            activity.getWatchPackId()
        )

        // This must run before the activity touches its lateinit interactor or router, or those
        // reads throw.
        activity.configure(watchListInteractor, watchListRouter)
    }

    private fun WatchListActivity.getWatchPackId(): Int {
        // An intent without this extra yields pack id 0.
        return intent.getIntExtra(WatchListActivity.WATCH_PACK_ID, 0)
    }
}

/*
 * Wires the YouTube list screen together. It builds a router and a presenter that both hold the
 * activity weakly, plus an interactor that holds the presenter, networking over the shared
 * NetworkApi service and the application's Mixpanel analytics. It then hands the interactor and
 * router back to the activity. Data flows activity → interactor → presenter → activity.
 */
package com.alralia.alralia.modules.youtubelist

import com.alralia.alralia.Application
import com.alralia.alralia.modules.youtubelist.activity.YoutubeListActivity
import com.alralia.alralia.modules.youtubelist.interactor.YoutubeListInteractor
import com.alralia.alralia.modules.youtubelist.networking.YoutubeListNetworking
import com.alralia.alralia.modules.youtubelist.presenter.YoutubeListPresenter
import com.alralia.alralia.modules.youtubelist.router.YoutubeListRouter
import com.alralia.alralia.networking.NetworkApi

import java.lang.ref.WeakReference

object YoutubeListConfigurator {
    fun configure(activity: YoutubeListActivity) {
        val router = YoutubeListRouter(WeakReference(activity))
        val presenter = YoutubeListPresenter(WeakReference(activity))
        // This cast throws ClassCastException unless the app's application object is the project's
        // own Application class.
        val application = activity.application as Application
        val interactor = YoutubeListInteractor(
            presenter = presenter,
            networking = YoutubeListNetworking(apiService = NetworkApi.service),
            mixpanelAnalytics = application.mixpanelAnalytics
        )
        // This must run before the activity uses interactor or router, because both are lateinit
        // fields there.
        activity.configure(interactor, router)
    }
}

/*
 * Wires a watch fragment to its router, presenter and interactor, drawing shared services from the
 * application object. The fragment receives only the interactor and router; the presenter is
 * reached through the interactor.
 */
package com.alralia.alralia.modules.watch

import android.app.Activity

import com.alralia.alralia.modules.watch.fragment.WatchFragment
import com.alralia.alralia.modules.watch.interactor.WatchInteractor
import com.alralia.alralia.modules.watch.networking.WatchNetworking
import com.alralia.alralia.modules.watch.presenter.WatchPresenter
import com.alralia.alralia.modules.watch.router.WatchRouter
import com.alralia.alralia.networking.NetworkApi

import java.lang.ref.WeakReference

object WatchConfigurator {
    fun configure(fragment: WatchFragment) {
        // Without an attached activity there is no application to draw services from, so setup is
        // skipped entirely.
        val activity: Activity = fragment.activity ?: return
        val application = activity.application as com.alralia.alralia.Application

        // Router and presenter hold the fragment weakly, so they do not keep it alive.
        val router = WatchRouter(
                WeakReference(fragment)
        )

        val presenter = WatchPresenter(
                WeakReference(fragment)
        )

        val interactor = WatchInteractor(
                presenter = presenter,
                localStorage = application.localStorage,
                proxy = application.proxy,
                watchNetworking = WatchNetworking(
                        apiService = NetworkApi.service
                ),
                mixpanelAnalytics =  application.mixpanelAnalytics
        )

        fragment.configure(interactor, router)
    }
}

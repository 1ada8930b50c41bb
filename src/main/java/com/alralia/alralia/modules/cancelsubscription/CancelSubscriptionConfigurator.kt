/*
 * Wires the cancel-subscription screen together. It builds the router, presenter, networking and
 * analytics, puts the presenter, networking and analytics into an interactor, and passes that
 * interactor and the router to the activity. The router, presenter and analytics reach the
 * activity only through weak references, so none of them keeps it alive.
 */
package com.alralia.alralia.modules.cancelsubscription

import com.alralia.alralia.modules.cancelsubscription.activity.CancelSubscriptionActivity
import com.alralia.alralia.modules.cancelsubscription.interactor.CancelSubscriptionInteractor
import com.alralia.alralia.modules.cancelsubscription.networking.CancelSubscriptionNetworking
import com.alralia.alralia.modules.cancelsubscription.presenter.CancelSubscriptionPresenter
import com.alralia.alralia.modules.cancelsubscription.router.CancelSubscriptionRouter
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.analytics.internal.InternalAnalytics

import java.lang.ref.WeakReference

object CancelSubscriptionConfigurator {

    fun configure(activity: CancelSubscriptionActivity) {
        val router = CancelSubscriptionRouter(WeakReference(activity))
        val presenter = CancelSubscriptionPresenter(WeakReference(activity))
        // Networking is the one collaborator built without the activity, from the shared
        // NetworkApi service.
        val networking = CancelSubscriptionNetworking(NetworkApi.service)
        val analytics = InternalAnalytics(WeakReference(activity))

        activity.configure(
            CancelSubscriptionInteractor(
                presenter,
                networking,
                analytics
            ),
            router
        )
    }
}

/*
 * Wires the gift activation screen by building a router and a presenter that hold the activity
 * only weakly and an interactor that gets the presenter, networking over NetworkApi.service, a
 * RemoteConfigService and the application's mixpanelAnalytics. It then hands the interactor and
 * router back to the activity.
 */
package com.alralia.alralia.modules.giftactivation

import com.alralia.alralia.Application
import com.alralia.alralia.modules.giftactivation.activity.GiftActivationActivity
import com.alralia.alralia.modules.giftactivation.interactor.GiftActivationInteractor
import com.alralia.alralia.modules.giftactivation.networking.GiftActivationNetworking
import com.alralia.alralia.modules.giftactivation.presenter.GiftActivationPresenter
import com.alralia.alralia.modules.giftactivation.router.GiftActivationRouter
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.remoteconfig.RemoteConfigService
import java.lang.ref.WeakReference

object GiftActivationConfigurator {

    fun configure(activity: GiftActivationActivity) {
        val router = GiftActivationRouter(WeakReference(activity))
        val presenter = GiftActivationPresenter(WeakReference(activity))
        // The cast throws ClassCastException unless the activity runs under the app's own
        // Application subclass.
        val application = activity.application as Application

        val interactor = GiftActivationInteractor(
            presenter,
            GiftActivationNetworking(NetworkApi.service),
            RemoteConfigService(),
            application.mixpanelAnalytics
        )

        activity.configure(interactor, router)
    }
}

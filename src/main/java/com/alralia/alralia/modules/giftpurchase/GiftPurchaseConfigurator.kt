/*
 * Builds and connects the gift purchase screen's parts. The router and presenter hold the activity
 * weakly. The interactor gets the presenter, networking and paywall services built on the shared
 * network service, plus storage and analytics taken from the application object. The activity
 * receives the interactor and router last. Its intent must already carry the source extra.
 */
package com.alralia.alralia.modules.giftpurchase

import com.alralia.alralia.modules.giftpurchase.activity.GiftPurchaseActivity
import com.alralia.alralia.modules.giftpurchase.interactor.GiftPurchaseInteractor
import com.alralia.alralia.modules.giftpurchase.networking.GiftPurchaseNetworking
import com.alralia.alralia.modules.giftpurchase.presenter.GiftPurchasePresenter
import com.alralia.alralia.modules.giftpurchase.router.GiftPurchaseRouter
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.paywall.PaywallService
import java.lang.ref.WeakReference

object GiftPurchaseConfigurator {

    fun configure(activity: GiftPurchaseActivity) {

        val router = GiftPurchaseRouter(WeakReference(activity))
        val presenter = GiftPurchasePresenter(WeakReference(activity))
        // The cast throws if the activity's application is not the app's own Application class.
        val application = activity.application as com.alralia.alralia.Application

        val interactor = GiftPurchaseInteractor(
            presenter = presenter,
            networking = GiftPurchaseNetworking(NetworkApi.service),
            paywallService = PaywallService(NetworkApi.service),
            localStorage = application.localStorage,
            mixpanelAnalytics = application.mixpanelAnalytics,
            source = getSource(activity)
        )

        activity.configure(interactor, router)
    }

    private fun getSource(activity: GiftPurchaseActivity): Source {
        // The cast throws if the extra is absent or is not a Source, so the screen cannot be
        // configured without it.
        return activity.intent
            .getSerializableExtra("ACTIVITY_SOURCE_EXTRA") as Source
    }

}

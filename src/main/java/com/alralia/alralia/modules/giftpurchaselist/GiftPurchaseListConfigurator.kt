/*
 * Wires the gift purchase list screen. It builds a router and a presenter that each hold the
 * activity weakly. It then builds an interactor from the presenter, from networking on the shared
 * API service and from the application's analytics. Finally it hands the interactor and router to
 * the activity, so this must run before the activity uses either.
 */
package com.alralia.alralia.modules.giftpurchaselist

import com.alralia.alralia.modules.giftpurchaselist.activity.GiftPurchaseListActivity
import com.alralia.alralia.modules.giftpurchaselist.interactor.GiftPurchaseListInteractor
import com.alralia.alralia.modules.giftpurchaselist.networking.GiftPurchaseListNetworking
import com.alralia.alralia.modules.giftpurchaselist.presenter.GiftPurchaseListPresenter
import com.alralia.alralia.modules.giftpurchaselist.router.GiftPurchaseListRouter
import com.alralia.alralia.networking.NetworkApi
import java.lang.ref.WeakReference

object GiftPurchaseListConfigurator {


    fun configure(activity: GiftPurchaseListActivity) {
        val router = GiftPurchaseListRouter(activity = WeakReference(activity))

        val presenter = GiftPurchaseListPresenter(activity = WeakReference(activity))

        // The cast throws if the activity's application is not the app's own Application class.
        val interactor = GiftPurchaseListInteractor(presenter = presenter,
            networking = GiftPurchaseListNetworking(apiService = NetworkApi.service),
            mixpanelAnalytics = (activity.application as com.alralia.alralia.Application).mixpanelAnalytics
        )

        activity.configure(interactor = interactor, router = router)

    }


}

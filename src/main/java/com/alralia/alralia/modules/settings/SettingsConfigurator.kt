/*
 * Assembles the settings screen. It builds a presenter and a router that each hold the activity
 * only weakly, then an interactor that gets the presenter, several networking clients sharing
 * NetworkApi.service, analytics, the application's shared mixpanel analytics and local storage,
 * and the menu type read from the launching intent. The interactor and router are then handed to
 * the activity through its configure method.
 */
package com.alralia.alralia.modules.settings

import com.alralia.alralia.Application
import com.alralia.alralia.modules.englishlevel.networking.EnglishLevelNetworking
import com.alralia.alralia.modules.giftpurchaselist.networking.GiftPurchaseListNetworking
import com.alralia.alralia.modules.settings.activity.SettingsActivity
import com.alralia.alralia.modules.settings.interactor.SettingsInteractor
import com.alralia.alralia.modules.settings.model.SettingsMenuType
import com.alralia.alralia.modules.settings.networking.SettingsNetworking
import com.alralia.alralia.modules.settings.presenter.SettingsPresenter
import com.alralia.alralia.modules.settings.router.SettingsRouter
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.analytics.internal.InternalAnalytics
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2
import com.alralia.alralia.services.paywall.PaywallService
import java.lang.ref.WeakReference

object SettingsConfigurator {

    fun configure(activity: SettingsActivity) {
        // Wrapping the activity in a WeakReference keeps the presenter from holding the activity
        // in memory after it is destroyed.
        val presenter = SettingsPresenter(WeakReference(activity))
        val router = SettingsRouter(WeakReference(activity))
        // The cast throws a ClassCastException unless the running application object is this app's
        // Application subclass.
        val application = activity.application as Application
        val interactor = SettingsInteractor(
            presenter = presenter,
            settingsNetworking = SettingsNetworking(NetworkApi.service),
            englishLevelNetworking = EnglishLevelNetworking(NetworkApi.service),
            giftPurchaseListNetworking = GiftPurchaseListNetworking(NetworkApi.service),
            internalAnalytics = InternalAnalytics(WeakReference(activity)),
            internalAnalyticsV2 = InternalAnalyticsV2(WeakReference(activity)),
            mixpanelAnalytics = application.mixpanelAnalytics,
            paywallService = PaywallService(NetworkApi.service),
            localStorage = application.localStorage,
            menuType = getMenuType(activity)
        )
        activity.configure(interactor, router)
    }

    private fun getMenuType(activity: SettingsActivity): SettingsMenuType {
        // The cast throws if the extra is missing or is not a SettingsMenuType, so whoever starts
        // the activity must put a SettingsMenuType under MENU_TYPE_EXTRA.
        return activity.intent.getSerializableExtra("MENU_TYPE_EXTRA") as SettingsMenuType
    }

}

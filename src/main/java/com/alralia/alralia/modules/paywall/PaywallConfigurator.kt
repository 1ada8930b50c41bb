/*
 * Wires the paywall screen when it starts. It builds a router, a presenter and both internal
 * analytics helpers around weak references to the activity, and reuses the application's Mixpanel
 * and local storage instances. It reads the source and episode name from the launching intent,
 * then passes the assembled interactor and router to activity.configure.
 */
package com.alralia.alralia.modules.paywall

import com.alralia.alralia.Application
import com.alralia.alralia.modules.paywall.activity.PaywallActivity
import com.alralia.alralia.modules.paywall.interactor.PaywallInteractor
import com.alralia.alralia.modules.paywall.presenter.PaywallPresenter
import com.alralia.alralia.modules.paywall.router.PaywallRouter
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.analytics.internal.InternalAnalytics
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.paywall.PaywallService
import com.alralia.alralia.services.remoteconfig.RemoteConfigService
import java.lang.ref.WeakReference

object PaywallConfigurator {
  fun configure(activity: PaywallActivity) {
    // Throws a ClassCastException unless the activity runs under the app's own Application class.
    val application = activity.application as Application
    val router = PaywallRouter(WeakReference(activity))
    val presenter = PaywallPresenter(WeakReference(activity))
    val remoteConfigService = RemoteConfigService()
    val paywallService = PaywallService(
      NetworkApi.service
    )
    val internalAnalytics = InternalAnalytics(WeakReference(activity))
    val internalAnalyticsV2 = InternalAnalyticsV2(WeakReference(activity))
    val mixpanelAnalytics = application.mixpanelAnalytics

    activity.configure(
      PaywallInteractor(
        presenter,
        paywallService,
        internalAnalytics,
        internalAnalyticsV2,
        mixpanelAnalytics,
        application.localStorage,
        remoteConfigService,
        getActivitySource(activity),
        getEpisodeName(activity)
      ),
      router
    )
  }

  private fun getActivitySource(activity: PaywallActivity) =
    activity.intent.getSerializableExtra("ACTIVITY_SOURCE_EXTRA") as Source

  private fun getEpisodeName(activity: PaywallActivity) =
    activity.intent.getStringExtra("EPISODE_NAME_EXTRA") ?: ""
}

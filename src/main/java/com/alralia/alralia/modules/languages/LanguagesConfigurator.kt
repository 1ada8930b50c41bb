/*
 * Wires up the languages screen for one activity and hands the interactor and router back to it
 * through activity.configure. The router, presenter and both internal analytics objects hold the
 * activity only through weak references. The interactor receives the presenter, networking, the
 * analytics objects, the application's shared analytics and local storage, and the first-start
 * flag.
 */
package com.alralia.alralia.modules.languages

import com.alralia.alralia.Application
import com.alralia.alralia.modules.languages.activity.LanguagesActivity
import com.alralia.alralia.modules.languages.interactor.LanguagesInteractor
import com.alralia.alralia.modules.languages.networking.LanguagesNetworking
import com.alralia.alralia.modules.languages.presenter.LanguagesPresenter
import com.alralia.alralia.modules.languages.router.LanguagesRouter
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.analytics.internal.InternalAnalytics
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2
import java.lang.ref.WeakReference

object LanguagesConfigurator {

    fun configure(activity: LanguagesActivity) {
        val router = LanguagesRouter(WeakReference(activity))
        val presenter = LanguagesPresenter(WeakReference(activity))
        // The cast throws ClassCastException if the activity's application is not this app's
        // Application class.
        val app = activity.application as Application
        val networking = LanguagesNetworking(NetworkApi.service)
        val analytics = InternalAnalytics(WeakReference(activity))
        val analyticsNew = InternalAnalyticsV2(WeakReference(activity))
        // isFirstStart is false when the launching intent lacks the extra.
        val interactor = LanguagesInteractor (
            presenter,
            networking,
            analytics,
            analyticsNew,
            app.mixpanelAnalytics,
            app.localStorage,
            activity.intent.getBooleanExtra("isFirstStart", false)
        )

        activity.configure(interactor, router)
    }
}

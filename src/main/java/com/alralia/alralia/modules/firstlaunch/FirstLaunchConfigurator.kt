/*
 * Wires the first-launch screen's components together for one activity. The router and presenter
 * each hold the activity only through a weak reference. The interactor receives the presenter,
 * analytics, storage, networking, remote config and a helper, with mixpanel analytics and local
 * storage taken from the shared application object. Last of all the activity is handed the
 * interactor and router, so configure must run before the activity relies on either.
 */
package com.alralia.alralia.modules.firstlaunch

import com.alralia.alralia.Application
import com.alralia.alralia.modules.firstlaunch.activity.FirstLaunchActivity
import com.alralia.alralia.modules.firstlaunch.interactor.FirstLaunchInteractor
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchHelper
import com.alralia.alralia.modules.firstlaunch.networking.FirstLaunchNetworking
import com.alralia.alralia.modules.firstlaunch.presenter.FirstLaunchPresenter
import com.alralia.alralia.modules.firstlaunch.router.FirstLaunchRouter
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.analytics.internal.InternalAnalytics
import com.alralia.alralia.services.remoteconfig.RemoteConfigService
import java.lang.ref.WeakReference

/**
 * FirstLaunchConfigurator is a factory that configures FirstLaunch scope
 */
class FirstLaunchConfigurator {

    companion object {
        fun configure(activity: FirstLaunchActivity) {
            val router = FirstLaunchRouter(WeakReference(activity))
            val presenter = FirstLaunchPresenter(WeakReference(activity))
            // The cast requires the activity to run under this app's Application subclass, and any
            // other application type throws ClassCastException here.
            val application = activity.application as Application
            val interactor = FirstLaunchInteractor(
                presenter,
                InternalAnalytics(WeakReference(activity)),
                application.mixpanelAnalytics,
                application.localStorage,
                FirstLaunchNetworking(NetworkApi.service),
                RemoteConfigService(),
                FirstLaunchHelper(activity)
            )
            activity.configure(interactor, router)
        }
    }

}

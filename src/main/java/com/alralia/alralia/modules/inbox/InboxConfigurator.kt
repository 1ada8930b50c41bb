/*
 * Wires the inbox module for an activity. The router and presenter hold weak references to it, and
 * the interactor gets the presenter, networking over the shared API service, app storage and
 * analytics, all of which are passed back through configure.
 */
package com.alralia.alralia.modules.inbox

import com.alralia.alralia.Application
import com.alralia.alralia.modules.inbox.activity.InboxActivity
import com.alralia.alralia.modules.inbox.interactor.InboxInteractor
import com.alralia.alralia.modules.inbox.networking.InboxNetworking
import com.alralia.alralia.modules.inbox.presenter.InboxPresenter
import com.alralia.alralia.modules.inbox.router.InboxRouter
import com.alralia.alralia.networking.NetworkApi
import java.lang.ref.WeakReference

object InboxConfigurator {

    fun configure(activity: InboxActivity) {
        val router = InboxRouter(WeakReference(activity))
        val presenter = InboxPresenter(WeakReference(activity))
        // This assumes the activity's application is the app's Application class, or the cast
        // throws ClassCastException.
        val app = activity.application as Application
        val service = NetworkApi.service
        val networking = InboxNetworking(service)
        val store = app.localStorage
        val analytics = app.mixpanelAnalytics
        activity.configure(InboxInteractor(presenter, networking, store, analytics), router)
    }
}

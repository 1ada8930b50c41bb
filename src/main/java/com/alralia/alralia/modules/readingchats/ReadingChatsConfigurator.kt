/*
 * Wires up the reading-chats screen. It builds a router and a presenter that each hold the
 * activity only through a WeakReference, and an interactor that gets the presenter, a networking
 * wrapper over the shared NetworkApi service, and the application's local storage, analytics and
 * proxy objects. It then hands the interactor and router back to the activity.
 */
package com.alralia.alralia.modules.readingchats

import com.alralia.alralia.Application
import com.alralia.alralia.modules.readingchats.activity.ReadingChatsActivity
import com.alralia.alralia.modules.readingchats.interactor.ReadingChatsInteractor
import com.alralia.alralia.modules.readingchats.networking.ReadingChatsNetworking
import com.alralia.alralia.modules.readingchats.presenter.ReadingChatsPresenter
import com.alralia.alralia.modules.readingchats.router.ReadingChatsRouter
import com.alralia.alralia.networking.NetworkApi
import java.lang.ref.WeakReference

object ReadingChatsConfigurator {
    fun configure(activity: ReadingChatsActivity) {
        val router = ReadingChatsRouter(WeakReference(activity))
        val presenter = ReadingChatsPresenter(WeakReference(activity))
        // The cast needs the activity to run under the app's own Application class; any other
        // application object throws ClassCastException.
        val application = activity.application as Application
        val interactor = ReadingChatsInteractor(
            presenter,
            ReadingChatsNetworking(NetworkApi.service),
            application.localStorage,
            application.mixpanelAnalytics,
            application.proxy
        )
        activity.configure(interactor, router)
    }
}

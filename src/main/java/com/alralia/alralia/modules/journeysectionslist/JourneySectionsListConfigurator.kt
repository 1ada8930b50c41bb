/*
 * Builds the journey sections list screen's collaborators and attaches them to the activity. The
 * router and presenter each get a weak reference to the activity, and the interactor gets the
 * presenter, two networking objects over the shared NetworkApi.service, and the app's analytics
 * instance. The interactor and router are then handed to the activity.
 */
package com.alralia.alralia.modules.journeysectionslist

import com.alralia.alralia.Application
import com.alralia.alralia.modules.englishlevel.networking.EnglishLevelNetworking
import com.alralia.alralia.modules.journeysectionslist.activity.JourneySectionsListActivity
import com.alralia.alralia.modules.journeysectionslist.interactor.JourneySectionsListInteractor
import com.alralia.alralia.modules.journeysectionslist.networking.JourneySectionsListNetworking
import com.alralia.alralia.modules.journeysectionslist.presenter.JourneySectionsListPresenter
import com.alralia.alralia.modules.journeysectionslist.router.JourneySectionsListRouter
import com.alralia.alralia.networking.NetworkApi
import java.lang.ref.WeakReference

object JourneySectionsListConfigurator {
    fun configure(activity: JourneySectionsListActivity) {
        // Weak references mean the router and presenter do not keep the activity alive after it is
        // destroyed.
        val router = JourneySectionsListRouter(WeakReference(activity))
        val presenter = JourneySectionsListPresenter(WeakReference(activity))
        // This cast throws ClassCastException if the activity's application is not this app's
        // Application class.
        val analytics = (activity.application as Application).mixpanelAnalytics
        val interactor = JourneySectionsListInteractor(
            presenter,
            JourneySectionsListNetworking(NetworkApi.service),
            EnglishLevelNetworking(NetworkApi.service),
            analytics
        )

        // This must run before the activity touches its lateinit interactor or router.
        activity.configure(interactor, router)
    }
}

/*
 * Builds the free-speaking list screen's router, presenter and interactor, then hands the
 * interactor and router to the activity through configure. The router and presenter reach the
 * activity only weakly. The interactor gets the presenter, the networking layer and the app-wide
 * analytics and local storage. The activity's application must be the app's Application class,
 * because the cast throws otherwise.
 */
package com.alralia.alralia.modules.freespeakinglist

import com.alralia.alralia.Application
import com.alralia.alralia.modules.freespeakinglist.activity.FreeSpeakingListActivity
import com.alralia.alralia.modules.freespeakinglist.interactor.FreeSpeakingListInteractor
import com.alralia.alralia.modules.freespeakinglist.networking.FreeSpeakingListNetworking
import com.alralia.alralia.modules.freespeakinglist.presenter.FreeSpeakingListPresenter
import com.alralia.alralia.modules.freespeakinglist.router.FreeSpeakingListRouter
import com.alralia.alralia.networking.NetworkApi
import java.lang.ref.WeakReference

object FreeSpeakingListConfigurator {

    fun configure(activity: FreeSpeakingListActivity) {
        val router = FreeSpeakingListRouter(WeakReference(activity))
        val presenter = FreeSpeakingListPresenter(WeakReference(activity))

        activity.configure(
            FreeSpeakingListInteractor(
                presenter,
                FreeSpeakingListNetworking(NetworkApi.service),
                (activity.application as Application).mixpanelAnalytics,
                (activity.application as Application).localStorage
            ),
            router
        )
    }
}

/*
 * Wires up the phrase pack list module for one activity. It builds the router and presenter around
 * weak references to that activity, a networking layer over the shared network service, and an
 * interactor that combines the presenter, the networking layer and the application's analytics. It
 * then hands the interactor and router back to the activity. This must run before the activity
 * uses either of them, because the activity keeps both in lateinit fields.
 */
package com.alralia.alralia.modules.phrasepacklist

import android.app.Activity
import com.alralia.alralia.Application
import com.alralia.alralia.modules.phrasepacklist.activity.PhrasePackListActivity
import com.alralia.alralia.modules.phrasepacklist.activity.PhrasePackListActivityInput
import com.alralia.alralia.modules.phrasepacklist.interactor.PhrasePackListInteractor
import com.alralia.alralia.modules.phrasepacklist.networking.PhrasePackListNetworking
import com.alralia.alralia.modules.phrasepacklist.networking.PhrasePackListNetworkingInput
import com.alralia.alralia.modules.phrasepacklist.presenter.PhrasePackListPresenter
import com.alralia.alralia.modules.phrasepacklist.presenter.PhrasePackListPresenterInput
import com.alralia.alralia.modules.phrasepacklist.router.PhrasePackListRouter
import com.alralia.alralia.modules.phrasepacklist.router.PhrasePackListRouterInput
import com.alralia.alralia.networking.NetworkApi
import java.lang.ref.WeakReference

object PhrasePackListConfigurator {
    fun configure(activity: PhrasePackListActivity) {
        val router : PhrasePackListRouterInput = PhrasePackListRouter(WeakReference<PhrasePackListActivity>(activity))
        val presenter : PhrasePackListPresenterInput = PhrasePackListPresenter(WeakReference<PhrasePackListActivityInput>(activity))
        // The cast throws if the process's application object is not this app's Application
        // subclass.
        val application = activity.application as Application
        val networking : PhrasePackListNetworkingInput = PhrasePackListNetworking(NetworkApi.service)
        val mixpanelAnalytics = application.mixpanelAnalytics
        activity.apply {
            configure(
                PhrasePackListInteractor(presenter, networking, mixpanelAnalytics),
                router
            )
        }
    }
}

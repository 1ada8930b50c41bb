/*
 * Wires up the speak screen. It builds a router, a presenter and an interactor around the
 * fragment, then hands the interactor and router to it.
 */
package com.alralia.alralia.modules.speak

import com.alralia.alralia.Application
import com.alralia.alralia.modules.readingchats.networking.ReadingChatsNetworking
import com.alralia.alralia.modules.speak.fragment.SpeakFragment
import com.alralia.alralia.modules.speak.interactor.SpeakInteractor
import com.alralia.alralia.modules.speak.networking.SpeakNetworking
import com.alralia.alralia.modules.speak.presenter.SpeakPresenter
import com.alralia.alralia.modules.speak.router.SpeakRouter
import com.alralia.alralia.networking.NetworkApi
import java.lang.ref.WeakReference

object SpeakConfigurator {

    fun configure(fragment: SpeakFragment) {
        // Without an attached activity, the Application and its analytics and storage cannot be
        // reached, so setup is skipped.
        val activity = fragment.activity ?: return

        // Both router and presenter reference the fragment weakly, so neither of them keeps it
        // alive.
        val router = SpeakRouter(WeakReference(fragment))
        val presenter = SpeakPresenter(WeakReference(fragment))
        val application = activity.application as Application
        val interactor = SpeakInteractor(
            presenter,
            application.mixpanelAnalytics,
            SpeakNetworking(NetworkApi.service),
            ReadingChatsNetworking(NetworkApi.service),
            application.localStorage
        )

        fragment.configure(interactor, router)
    }
}

/*
 * Wires the episode info screen together. It builds a router and a presenter that hold the
 * activity only weakly. It then builds an interactor from that presenter, networking, analytics,
 * local storage, and the episode id and source read from the launching intent. Finally it hands
 * the interactor and router to the activity.
 */
package com.alralia.alralia.modules.episodeinfo

import com.alralia.alralia.Application
import com.alralia.alralia.modules.episodeinfo.activity.EpisodeInfoActivity
import com.alralia.alralia.modules.episodeinfo.interactor.EpisodeInfoInteractor
import com.alralia.alralia.modules.episodeinfo.networking.EpisodeInfoNetworking
import com.alralia.alralia.modules.episodeinfo.presenter.EpisodeInfoPresenter
import com.alralia.alralia.modules.episodeinfo.router.EpisodeInfoRouter
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.analytics.mixpanel.model.Source

import java.lang.ref.WeakReference

class EpisodeInfoConfigurator {

    companion object {

        fun configure(activity: EpisodeInfoActivity) {

            val router = EpisodeInfoRouter(WeakReference(activity))
            val presenter = EpisodeInfoPresenter(WeakReference(activity))

            val app = activity.application as Application
            activity.configure(
                EpisodeInfoInteractor(
                    presenter,
                    EpisodeInfoNetworking(NetworkApi.service),
                    app.mixpanelAnalytics,
                    app.localStorage,
                    getEpisodeId(activity),
                    getSource(activity)
                ),
                router
            )
        }

        private fun getEpisodeId(activity: EpisodeInfoActivity): Int {
            // A missing episodeId extra yields 0.
            return activity.intent.getIntExtra("episodeId", 0)
        }

        private fun getSource(activity: EpisodeInfoActivity): Source {
            // The non-null cast requires the launching intent to carry a Source under the "source"
            // key.
            return activity.intent.getSerializableExtra("source") as Source
        }
    }

}

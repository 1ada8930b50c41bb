/*
 * Wires the review module for one activity. The router and presenter get weak references to it,
 * and the interactor gets the networking layer, the analytics and local storage from the
 * application object, and the episode, source and episode mode read from the launching intent. The
 * activity then receives the interactor and router, so its intent must already carry these extras
 * when configure is called.
 */
package com.alralia.alralia.modules.review

import com.alralia.alralia.Application
import com.alralia.alralia.modules.review.activity.ReviewActivity
import com.alralia.alralia.modules.review.interactor.ReviewInteractor
import com.alralia.alralia.modules.review.networking.ReviewNetworking
import com.alralia.alralia.modules.review.presenter.ReviewPresenter
import com.alralia.alralia.modules.review.router.ReviewRouter
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.networking.model.episodeinfo.EpisodeInfoData
import com.alralia.alralia.services.analytics.mixpanel.model.EpisodeMode
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import java.lang.ref.WeakReference

class ReviewConfiguration {
    companion object {
        fun configure(activity: ReviewActivity) {
            val router = ReviewRouter(WeakReference(activity))
            val presenter = ReviewPresenter(WeakReference(activity))
            // Assumes the app runs with its own Application class; any other class makes this cast
            // throw.
            val analytics = (activity.application as Application).mixpanelAnalytics
            val localStorage = (activity.application as Application).localStorage
            val interactor = ReviewInteractor(
                presenter,
                ReviewNetworking(NetworkApi.service),
                analytics,
                localStorage,
                activity.getEpisode(),
                activity.getSource(),
                activity.getEpisodeMode()
            )
            activity.configure(interactor, router)
        }

        private fun ReviewActivity.getEpisode(): EpisodeInfoData? {
            // Null when no episode extra was passed, and the interactor accepts that null.
            return intent.getParcelableExtra("episode")
        }

        private fun ReviewActivity.getSource(): Source {
            // The launching intent must carry a Source under this key; a missing extra makes the
            // non-null cast throw.
            return intent.getSerializableExtra("source") as Source
        }

        private fun ReviewActivity.getEpisodeMode(): EpisodeMode {
            // Same precondition as the source: without an EpisodeMode extra this cast throws.
            return intent.getSerializableExtra("episodeMode") as EpisodeMode
        }
    }
}

/*
 * Decides at startup whether the screen can show a video: a non-empty id goes to the presenter
 * with its cover, otherwise the screen is closed.
 */
package com.alralia.alralia.modules.youtubevideo.interactor

import com.alralia.alralia.modules.youtubevideo.presenter.YoutubeVideoPresenterInput
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class YoutubeVideoInteractor(
    private val presenter: YoutubeVideoPresenterInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val videoId: String,
    private val videoCover: String
) : YoutubeVideoInteractorInput, CoroutineScope by MainScope() {

    override fun initialize() {
        // Only the id is checked; the cover is passed on unchanged, even if empty.
        if (videoId.isNotEmpty()) {
            presenter.presentVideo(videoId, videoCover)
        } else {
            close()
        }
    }

    override fun close() {
        presenter.close()
    }
}

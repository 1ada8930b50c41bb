/*
 * Loads the video list off the main thread and drives the presenter with the outcome. initialize
 * fetches on Dispatchers.IO. A result is shown on the main thread and the loader is hidden, while
 * a null result closes the module through the presenter. Taps on a video go straight to the
 * presenter.
 */
package com.alralia.alralia.modules.youtubelist.interactor

import com.alralia.alralia.modules.youtubelist.networking.YoutubeListNetworkingInput
import com.alralia.alralia.modules.youtubelist.presenter.YoutubeListPresenterInput
import com.alralia.alralia.networking.model.youtubevideo.YoutubeVideo
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class YoutubeListInteractor(
    private val presenter: YoutubeListPresenterInput,
    private val networking: YoutubeListNetworkingInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput
) :
    YoutubeListInteractorInput, CoroutineScope by MainScope() {

    override fun initialize() {
        launch(Dispatchers.IO) {

            val youtubeVideoData = networking.getYoutubeVideos()

            // A null here covers every failure, because YoutubeListNetworking turns exceptions
            // into null.
            youtubeVideoData?.let {
                withContext(Dispatchers.Main) {
                    presenter.presentVideoList(it.data)
                    presenter.presentLoaderState(false)
                }
            } ?: run {
                close()
            }
        }
    }

    override fun close() {
        presenter.close()
    }

    override fun requestYoutubeVideo(youtubeVideo: YoutubeVideo) {
        presenter.presentYoutubeVideo(youtubeVideo)
    }
}

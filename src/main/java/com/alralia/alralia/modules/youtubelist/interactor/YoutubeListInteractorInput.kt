/*
 * Entry points for starting the load, closing the module and opening a chosen video.
 */
package com.alralia.alralia.modules.youtubelist.interactor

import com.alralia.alralia.networking.model.youtubevideo.YoutubeVideo

interface YoutubeListInteractorInput {
    fun initialize()

    fun close()

    fun requestYoutubeVideo(youtubeVideo: YoutubeVideo)
}

/*
 * View contract that the YouTube list presenter drives: close the screen, toggle the loader, show
 * videos, or open one video.
 */
package com.alralia.alralia.modules.youtubelist.activity

import com.alralia.alralia.networking.model.youtubevideo.YoutubeVideo

interface YoutubeListActivityInput {
    fun close()

    fun displayLoaderState(visible: Boolean)

    fun displayVideoList(items: List<YoutubeVideo>)

    fun displayYoutubeVideo(youtubeVideo: YoutubeVideo)
}

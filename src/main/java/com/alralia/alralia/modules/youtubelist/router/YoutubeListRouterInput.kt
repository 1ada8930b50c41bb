/*
 * Declares the list screen's navigation: close it, or open one video.
 */
package com.alralia.alralia.modules.youtubelist.router

import com.alralia.alralia.networking.model.youtubevideo.YoutubeVideo

interface YoutubeListRouterInput{
    fun close()
    fun openYoutubeVideo(youtubeVideo: YoutubeVideo)
}

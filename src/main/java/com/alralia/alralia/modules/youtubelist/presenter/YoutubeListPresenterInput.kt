/*
 * Declares the list module's presentation calls: show the videos, toggle the loader, present one
 * video, or close.
 */
package com.alralia.alralia.modules.youtubelist.presenter

import com.alralia.alralia.networking.model.youtubevideo.YoutubeVideo

interface YoutubeListPresenterInput {
    fun presentVideoList(items: List<YoutubeVideo>)
    fun presentLoaderState(visible: Boolean)
    fun presentYoutubeVideo(youtubeVideo: YoutubeVideo)
    fun close()
}

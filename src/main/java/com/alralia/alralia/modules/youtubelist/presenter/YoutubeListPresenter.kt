/*
 * Forwards each presentation call to the list screen through a weak reference, so the presenter
 * never keeps the activity alive. Once the activity has been collected, every call silently does
 * nothing.
 */
package com.alralia.alralia.modules.youtubelist.presenter

import com.alralia.alralia.modules.youtubelist.activity.YoutubeListActivityInput
import com.alralia.alralia.networking.model.youtubevideo.YoutubeVideo
import java.lang.ref.WeakReference

class YoutubeListPresenter(private val activity: WeakReference<YoutubeListActivityInput>) : YoutubeListPresenterInput {
    override fun presentVideoList(items: List<YoutubeVideo>) {
        activity.get()?.displayVideoList(items)
    }

    override fun presentLoaderState(visible: Boolean) {
        activity.get()?.displayLoaderState(visible)
    }

    override fun presentYoutubeVideo(youtubeVideo: YoutubeVideo) {
        activity.get()?.displayYoutubeVideo(youtubeVideo)
    }

    override fun close() {
        activity.get()?.close()
    }

}

/*
 * Relays video and close requests to the screen through a weak reference, so calls made after the
 * activity has been garbage-collected do nothing.
 */
package com.alralia.alralia.modules.youtubevideo.presenter

import com.alralia.alralia.modules.youtubevideo.activity.YoutubeVideoActivityInput
import java.lang.ref.WeakReference

class YoutubeVideoPresenter(
    private val activity: WeakReference<YoutubeVideoActivityInput>
): YoutubeVideoPresenterInput {

    override fun presentVideo(videoId: String, videoCover: String) {
        activity.get()?.displayVideo(videoId, videoCover)
    }

    override fun close() {
        activity.get()?.close()
    }
}

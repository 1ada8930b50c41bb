/*
 * Finishes the video activity through a weak reference, and does nothing once that activity has
 * been garbage-collected.
 */
package com.alralia.alralia.modules.youtubevideo.router

import com.alralia.alralia.modules.youtubevideo.activity.YoutubeVideoActivity
import java.lang.ref.WeakReference

class YoutubeVideoRouter(
    private val activity: WeakReference<YoutubeVideoActivity>
): YoutubeVideoRouterInput {

    override fun close() {
        activity.get()?.finish()
    }
}

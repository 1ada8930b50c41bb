/*
 * Handles navigation out of the list screen. It either finishes the screen or starts the video
 * screen, passing the chosen video's id and cover image as intent extras. The activity is held
 * weakly, so nothing is finished or started after it is gone.
 */
package com.alralia.alralia.modules.youtubelist.router

import android.content.Intent
import com.alralia.alralia.modules.youtubelist.activity.YoutubeListActivity
import com.alralia.alralia.modules.youtubevideo.activity.YoutubeVideoActivity
import com.alralia.alralia.modules.youtubevideo.activity.YoutubeVideoActivity.Companion.VIDEO_COVER_EXTRA
import com.alralia.alralia.modules.youtubevideo.activity.YoutubeVideoActivity.Companion.VIDEO_ID_EXTRA
import com.alralia.alralia.networking.model.youtubevideo.YoutubeVideo
import java.lang.ref.WeakReference

class YoutubeListRouter(private val activity: WeakReference<YoutubeListActivity>) : YoutubeListRouterInput {

    override fun close() {
        activity.get()?.finish()
    }

    override fun openYoutubeVideo(youtubeVideo: YoutubeVideo) {

        // These extra keys are the video screen's companion constants, which its configurator
        // reads back when building the interactor.
        val intent = Intent(activity.get(), YoutubeVideoActivity::class.java)
        intent.putExtra(VIDEO_ID_EXTRA, youtubeVideo.videoId)
        intent.putExtra(VIDEO_COVER_EXTRA, youtubeVideo.image)
        activity.get()?.startActivity(intent)
    }

}

/*
 * Wires the video screen together when the activity is created. The router and presenter each get
 * a weak reference to the activity. The video id and cover come from the launching intent and go,
 * with the application's analytics tracker, into a new interactor. The activity then receives that
 * interactor along with the router.
 */
package com.alralia.alralia.modules.youtubevideo

import com.alralia.alralia.Application
import com.alralia.alralia.modules.youtubevideo.activity.YoutubeVideoActivity
import com.alralia.alralia.modules.youtubevideo.interactor.YoutubeVideoInteractor
import com.alralia.alralia.modules.youtubevideo.presenter.YoutubeVideoPresenter
import com.alralia.alralia.modules.youtubevideo.router.YoutubeVideoRouter
import java.lang.ref.WeakReference

object YoutubeVideoConfigurator {

    fun configure(activity: YoutubeVideoActivity){
        val router = YoutubeVideoRouter(WeakReference(activity))
        val presenter = YoutubeVideoPresenter(WeakReference(activity))
        // The cast throws ClassCastException unless the running application object is this app's
        // Application class.
        val trackingManager = (activity.application as Application).mixpanelAnalytics
        val videoId = getVideoId(activity)
        val videoCover = getVideoCover(activity)
        val interactor = YoutubeVideoInteractor(presenter, trackingManager, videoId, videoCover)
        activity.configure(interactor, router)

    }

    private fun getVideoId(activity: YoutubeVideoActivity) : String {
        // A missing id extra becomes an empty string instead of null, so the interactor always
        // gets a non-null id.
        return activity.intent.getStringExtra(YoutubeVideoActivity.VIDEO_ID_EXTRA) ?: ""
    }

    private fun getVideoCover(activity: YoutubeVideoActivity) : String {
        // The cover follows the same rule: if absent, it falls back to an empty string.
        return activity.intent.getStringExtra(YoutubeVideoActivity.VIDEO_COVER_EXTRA) ?: ""
    }

}

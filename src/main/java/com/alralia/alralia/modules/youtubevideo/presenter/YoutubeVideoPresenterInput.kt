/*
 * Interactor-to-view calls: show a video with its cover, or close.
 */
package com.alralia.alralia.modules.youtubevideo.presenter

interface YoutubeVideoPresenterInput {
    fun presentVideo(videoId: String, videoCover: String)
    fun close()
}

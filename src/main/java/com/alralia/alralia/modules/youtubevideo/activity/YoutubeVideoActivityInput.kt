/*
 * Declares what the video screen can be asked to do: show a video, or close.
 */
package com.alralia.alralia.modules.youtubevideo.activity

interface YoutubeVideoActivityInput {
    fun displayVideo(videoId: String, videoCover: String)
    fun close()
}

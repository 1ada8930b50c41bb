/*
 * Navigation contract for the video screen; close leaves the screen.
 */
package com.alralia.alralia.modules.youtubevideo.router

interface YoutubeVideoRouterInput {
    fun close()
}

/*
 * Entry points for starting the video flow and dismissing the screen.
 */
package com.alralia.alralia.modules.youtubevideo.interactor

interface YoutubeVideoInteractorInput {
    fun initialize()
    fun close()
}

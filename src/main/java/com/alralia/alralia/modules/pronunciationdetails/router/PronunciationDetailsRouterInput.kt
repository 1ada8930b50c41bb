/*
 * The navigation actions that the pronunciation details router must provide.
 */
package com.alralia.alralia.modules.pronunciationdetails.router

interface PronunciationDetailsRouterInput {

    fun openSymbolWatchVideo(watchVideoId: Int)

    fun close()
}

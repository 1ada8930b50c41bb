/*
 * Declares the requests a review screen's interactor accepts: setup from a file path, playback
 * events, seeking, play and pause, closing, the settings menu, and toggles for translations and
 * phrases.
 */
package com.alralia.alralia.modules.review.interactor

interface ReviewInteractorInput {
    fun initialize(filePath: String)
    fun notifySeekingWasCompleted()
    fun notifyVideoFinished()
    fun notifyProgressWasUpdated(progress: Int, duration: Int)
    fun requestSeekOn(millis: Int, currentPosition: Int, duration: Int)
    fun requestSeekTo(percent: Int, duration: Int)
    fun requestPlay()
    fun requestPause()
    fun requestClose()
    fun requestSettingMenu()
    fun requestWatchAgain()
    fun requestToChangeVideo(isNative: Boolean)
    fun switchTranslations(active: Boolean)
    fun switchPhrases(active: Boolean)
}

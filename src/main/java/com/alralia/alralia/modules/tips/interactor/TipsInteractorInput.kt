/*
 * Declares the requests a tips screen passes on to its logic side: setup, progress reporting,
 * play, pause, speed change, rewinds, the next-video timer, settings toggles, moving between
 * videos, recognition, favorites, word taps, permissions and closing.
 */
package com.alralia.alralia.modules.tips.interactor

interface TipsInteractorInput {

    fun initialize()

    fun setProgress(progress: Int, duration: Int)

    fun requestPlay()

    fun requestPause()

    /**
     * Takes no argument, so the implementation decides the new speed.
     */
    fun requestUpdateSpeed()

    fun requestRewindForward()

    fun requestRewindBackward()

    fun requestStartNextVideoTimer()

    fun requestStopNextVideoTimer()

    fun requestSettingsMenu()

    fun requestChangeSubtitlesState(value: Boolean)

    fun requestChangeTranslationsState(value: Boolean)


    fun reportIssue()


    fun requestPrevVideo()

    fun requestNextVideo()

    fun requestNextRecommendedVideo()


    fun closeButtonClicked()

    fun playAgain()


    fun requestRecognition()


    fun requestAddToFavorites()


    fun onWordClicked(word: String)


    fun favoritesClosed()


    fun onPermissionsGranted()


    fun closeModule()
}

/*
 * Commands the practice screen sends to its interactor: lifecycle changes, audio and video
 * progress, playback and rewind controls, recognition and mode settings, menus, favorites and the
 * wizard, plus tracking of the permission result.
 */
package com.alralia.alralia.modules.practice.interactor

import com.alralia.alralia.modules.practice.model.PracticeMode
import com.alralia.alralia.services.analytics.mixpanel.model.PermissionsResult

interface PracticeInteractorInput {

    fun setActivityResume()

    fun setActivityPaused()

    fun setActivityStop()

    fun setProgressAudio(milliseconds: Int, duration: Int)

    fun setVideoProgress(milliseconds: Int)

    fun setVideoCompleted()

    fun onWordClicked(word: String)

    fun requestUpdateSpeed()

    fun requestPause()

    fun requestPlay()

    fun setPracticeMode(mode: PracticeMode)

    fun requestRecognition()

    fun requestLeavingEpisode()

    fun requestAddToFavorites()

    fun favoritesClosed()

    fun requestToggleSettingMenu()

    fun requestToggleCloseMenu()

    fun setPermissionGranted()

    fun backToEpisodeInfo()

    fun toggleShuffleMode()

    fun notifyModeSettingOpened()

    fun requestRewindForward()

    fun requestRewindBackward()

    fun notifySeekingCompleted()

    /**
     * switchTranslations and switchPhrases take the new on or off state instead of toggling,
     * unlike toggleShuffleMode and the menu toggle requests.
     */
    fun switchTranslations(active: Boolean)

    fun switchPhrases(active: Boolean)

    fun destroyServices()

    fun reportIssue()

    fun requestWizardClose()

    fun requestRepeat()

    fun requestPlayAudio()

    fun requestPauseAudio()

    fun requestWizardSlowSpeed()

    fun trackMicrophonePermissionsResult(permissionsResult: PermissionsResult)
}

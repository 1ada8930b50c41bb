/*
 * Screen events that the episode info view passes to its interactor: resume, close and feature
 * navigation.
 */
package com.alralia.alralia.modules.episodeinfo.interactor

interface EpisodeInfoInteractorInput {
    fun onResume()
    fun requestCloseActivity()
    fun onPracticeRequested()
    fun onOscarRequested()
    fun onTipsRequested()
    fun onPronunciationRequested()
    fun onRecordingRequested()
}

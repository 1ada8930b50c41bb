/*
 * Defines what the review interactor can ask of its presenter: loading and playback progress, the
 * video source, playback control, closing, the settings menu, subtitles and highlighted
 * recognition phrases.
 */
package com.alralia.alralia.modules.review.presenter

import com.alralia.alralia.modules.practice.services.SubtitlesService
import com.alralia.alralia.networking.model.practice.WordIndex

interface ReviewPresenterInput {
    fun presentLoadingProgress(progress: Int)
    fun presentVideo(src: String, isNative: Boolean)
    fun presentProgress(progress: Int)
    fun play()
    fun pause()
    fun seekTo(millis: Int)
    fun close()
    fun presentSettingMenu(
        active: Boolean,
        translation: Boolean,
        parentPhrases: Boolean,
        translationIsNeeded: Boolean
    )

    fun presentSubtitles(subtitles: SubtitlesService.Subtitles?)
    fun presentRecognitionPhrase(text: String, indices: List<WordIndex>)
}

/*
 * Declares the display and playback calls a review screen accepts: settings, progress, loading,
 * subtitles, a recognition phrase, media, and pause, play, seek and close.
 */
package com.alralia.alralia.modules.review.activity

import android.net.Uri
import android.text.Spannable
import com.alralia.alralia.modules.practice.services.SubtitlesService

interface ReviewActivityInput {
    /**
     * Receives the whole settings menu state as four flags in a single call.
     */
    fun displaySettingMenu(turned: Boolean, translationTurned: Boolean, pronunciationTurned: Boolean, translationIsLoaded: Boolean)
    fun displayProgress(seconds: Int)
    fun displayLoadingProgress(progress: Int, stage: String, title: String)
    fun displaySubtitles(subtitles: SubtitlesService.Subtitles)
    fun displayRecognitionPhrase(phrase: Spannable)
    fun displayVideo(videoUri: Uri, isVideo: Boolean)
    fun pause()
    fun play()
    fun seekTo(time: Int)
    fun close()
}

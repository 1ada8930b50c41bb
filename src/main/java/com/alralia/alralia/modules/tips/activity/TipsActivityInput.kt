/*
 * Declares the commands a tips screen must implement so another component can drive it. They cover
 * rendering: the loader, counts, title, subtitle and translation text, speech recognition
 * feedback, the playback-rate control, the next-video modal and the settings menu. They cover a
 * video player: source, play, pause, seek and progress. They also cover actions that close the
 * module or open favorites, issue reporting, text to speech and permission requests.
 */
package com.alralia.alralia.modules.tips.activity

import android.text.Spannable
import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource
import com.alralia.alralia.modules.feedback.model.IssueReportSource
import com.alralia.alralia.modules.tips.model.TipsPlaybackSpeed
import com.alralia.alralia.networking.model.episodetips.TipsNextVideo

interface TipsActivityInput {

    ///Views
    fun displayLoaderState(showLoader: Boolean)

    fun displayTipsCount(count: Int)

    fun setFinishedTipsCountResult(count: Int)

    fun displayTitle(title: String)


    fun displayFavoritesButtonState(enabled: Boolean)

    fun displayFavoritesButton(visible: Boolean)

    fun displaySettingsButton(visible: Boolean)


    fun displaySubtitleText(text: String)

    /**
     * Takes an Int visibility value rather than a Boolean, as do displayTranslationState,
     * displayMicButtonState and displayRecognitionProgressState.
     */
    fun displaySubtitleState(visibility: Int)


    fun displayTranslationText(text: String)

    fun displayTranslationState(visibility: Int)


    fun displayMicButtonState(visibility: Int)


    fun displayRecognitionProgress(progress: Float)

    fun displayRecognitionProgressState(visibility: Int)


    fun displayRecognitionAnimation(isHear: Boolean)

    fun displayRecognitionPhrases(spannable: Spannable)


    fun displaySubtitleStyles(
        color: Int,
        background: Int,
        favoritesButtonRes: Int,
    )


    fun displayRateState(playbackSpeed: TipsPlaybackSpeed)


    /**
     * Only supplies data for the modal; showing and hiding it are the separate calls below.
     */
    fun bindNextVideoModalData(nextVideo: TipsNextVideo)


    fun showNextVideoModal()

    fun hideNextVideoModal()

    fun startNextVideoTimer()

    fun stopNextVideoTimer()


    fun displaySettingsMenu(
        subtitles: Boolean,
        translations: Boolean,
        translationIsNeeded: Boolean,
    )

    fun displaySlowDownTooltip()

    ///Player
    fun displayVideo(src: String)

    fun play()

    fun pause()

    /**
     * The position is given in milliseconds as an Int.
     */
    fun seekVideoTo(millis: Int)


    fun displayProgress(idx: Int, progress: Int)

    fun setTextToSpeechEnabled(value: Boolean)


    ///Actions
    fun closeModule()


    fun congratulate()


    fun textToSpeech(word: String)


    fun displayFavoritesScreen(
        phraseId: Int,
        phraseText: String,
        phraseTranslation: String,
        wordsAddedSource: FavoritesWordsAddedSource,
        tipId: Int,
        episodeId: Int,
    )


    fun displayIssueReportModal(tipId: Int, contentType: IssueReportSource)


    fun displayPermissionsRequest()


    fun setSeekByTouchingScreenSides(enabled: Boolean)
}

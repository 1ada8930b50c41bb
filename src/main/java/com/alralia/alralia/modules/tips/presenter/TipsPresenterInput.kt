/*
 * Lists the display commands that the tips screen's logic can send to its presenter. They cover
 * video playback and progress, subtitles, speech recognition feedback, favourites, settings and
 * the next-video modal. TipsPresenter implements each one, mostly by forwarding it to the view.
 * The only ordering between calls is that presentRecognitionPhrases colours the source text of the
 * most recent segment passed to presentSubtitles.
 */
package com.alralia.alralia.modules.tips.presenter

import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource
import com.alralia.alralia.modules.feedback.model.IssueReportSource
import com.alralia.alralia.modules.practice.model.PracticeState
import com.alralia.alralia.modules.tips.model.TipsPlaybackSpeed
import com.alralia.alralia.networking.model.episodetips.TipsNextVideo
import com.alralia.alralia.networking.model.practice.SegmentData
import com.alralia.alralia.networking.model.practice.WordIndex

interface TipsPresenterInput {

    fun presentTipsCount(count: Int)

    fun presentVideo(src: String)

    fun presentTitle(title: String)

    /**
     * In TipsPresenter only PLAYING, PAUSED, WAITING_FOR_RECOGNITION and RECOGNITION change the
     * mic and progress views.
     */
    fun presentState(state: PracticeState)

    fun presentRecognitionAnimation(isHear: Boolean)

    /**
     * Indices are ranges into the source text last passed to presentSubtitles; in TipsPresenter a
     * range ending beyond that text cancels the whole highlight.
     */
    fun presentRecognitionPhrases(indices: List<WordIndex>)

    fun presentProgress(idx: Int, progress: Int)

    /**
     * A null segment hides both subtitle lines.
     */
    fun presentSubtitles(segment: SegmentData?, subtitlesEnabled: Boolean, translationsEnabled: Boolean)

    fun play()

    fun pause()

    fun closeModule()

    fun hideSubtitles()

    fun seekVideoTo(millis: Int)

    fun presentRateState(playbackSpeed: TipsPlaybackSpeed)

    fun presentFavoritesButtonState(enabled: Boolean)

    fun presentFavoritesScreen(phraseId: Int, phraseText: String, phraseTranslation: String,
                               wordsAddedSource: FavoritesWordsAddedSource, tipId: Int, episodeId: Int)

    fun presentSlowDownTooltip()

    fun presentRecognitionProgress(progress: Float)

    fun presentSettingsMenu(subtitles: Boolean, translations: Boolean, translationIsNeeded: Boolean)

    fun congratulate()

    fun presentLoaderState(showLoader: Boolean)

    fun setSeekByTouchingScreenSides(enabled: Boolean)

    fun presentTextToSpeech(word: String)

    fun presentTextToSpeechEnabled(value: Boolean)

    fun presentIssueReportModal(tipId: Int, contentType: IssueReportSource)

    fun presentPermissionsRequest()

    fun presentSettingsButton(visible: Boolean)

    fun presentFavoritesButton(visible: Boolean)

    fun setFinishedTipsCountResult(count: Int)

    fun showNextVideoModal()

    fun hideNextVideoModal()

    fun bindNextVideoModalData(nextVideo: TipsNextVideo)

    fun startNextVideoTimer()

    fun stopNextVideoTimer()
}

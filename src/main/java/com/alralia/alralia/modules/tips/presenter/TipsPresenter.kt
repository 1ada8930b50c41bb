/*
 * Turns calls from the tips screen's logic into display commands on the view, forwarding most of
 * them unchanged to the TipsActivityInput held behind a weak reference. Every call dereferences
 * that reference when it runs, so once the view has been collected each call does nothing and the
 * presenter does not keep the screen alive. Only a few methods add logic of their own.
 * presentState and presentSubtitles decide visibilities and styles, and presentSubtitles records
 * the source subtitle that presentRecognitionPhrases later colours, so a segment must be presented
 * before recognised phrases can show.
 */
package com.alralia.alralia.modules.tips.presenter

import android.app.Activity
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.alralia.alralia.R
import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource
import com.alralia.alralia.modules.feedback.model.IssueReportSource
import com.alralia.alralia.modules.practice.model.PracticeState
import com.alralia.alralia.modules.tips.activity.TipsActivityInput
import com.alralia.alralia.modules.tips.model.TipsPlaybackSpeed
import com.alralia.alralia.networking.model.episodetips.TipsNextVideo
import com.alralia.alralia.networking.model.practice.SegmentData
import com.alralia.alralia.networking.model.practice.WordIndex

import java.lang.ref.WeakReference

class TipsPresenter(private val activity: WeakReference<TipsActivityInput>) : TipsPresenterInput {

    /**
     * Source text of the last non-null segment given to presentSubtitles;
     * presentRecognitionPhrases highlights ranges inside it. Neither a null segment nor
     * hideSubtitles changes it.
     */
    private var lastText = ""

    override fun presentTipsCount(count: Int) {
        activity.get()?.displayTipsCount(count)
    }

    override fun presentVideo(src: String) {
        activity.get()?.displayVideo(src)
    }

    override fun presentProgress(idx: Int, progress: Int) {
        activity.get()?.displayProgress(idx, progress)
    }

    override fun presentTitle(title: String) {
        activity.get()?.displayTitle(title)
    }

    override fun play() {
        activity.get()?.play()
    }

    override fun pause() {
        activity.get()?.pause()
    }

    override fun closeModule() {
        activity.get()?.closeModule()
    }

    /**
     * Maps the practice state to mic button and recognition progress visibility. While waiting,
     * the progress is INVISIBLE rather than GONE, so it keeps its layout space next to the visible
     * mic; states not listed leave both views as they were.
     */
    override fun presentState(state: PracticeState) {
        when (state) {
            PracticeState.PLAYING -> {
                activity.get()?.displayMicButtonState(View.GONE)
                activity.get()?.displayRecognitionProgressState(View.GONE)
            }
            PracticeState.PAUSED -> {
                activity.get()?.displayMicButtonState(View.GONE)
                activity.get()?.displayRecognitionProgressState(View.GONE)
            }
            PracticeState.WAITING_FOR_RECOGNITION -> {
                activity.get()?.displayMicButtonState(View.VISIBLE)
                activity.get()?.displayRecognitionProgressState(View.INVISIBLE)
            }
            PracticeState.RECOGNITION -> {
                activity.get()?.displayMicButtonState(View.GONE)
                activity.get()?.displayRecognitionProgressState(View.VISIBLE)
            }
            else -> {}
        }
    }

    override fun hideSubtitles() {
        activity.get()?.displaySubtitleState(View.GONE)
        activity.get()?.displayTranslationState(View.GONE)
    }

    override fun presentSubtitles(segmentData: SegmentData?, subtitlesEnabled: Boolean, translationsEnabled: Boolean) {
        // Without a segment both lines are hidden and lastText keeps its previous value.
        if (segmentData == null) {
            activity.get()?.displaySubtitleState(View.GONE)
            activity.get()?.displayTranslationState(View.GONE)
            return
        }

        // An empty source always hides the line; otherwise a recognition segment shows it even
        // with subtitles switched off, e.g. subtitlesEnabled=false with recognition=true gives
        // VISIBLE, while recognition=false gives GONE.
        val subtitleState = if (segmentData.subtitlesSource.isEmpty() || (!subtitlesEnabled && !segmentData.recognition)) View.GONE else View.VISIBLE
        val translationState = if (segmentData.subtitlesTarget.isEmpty() || !translationsEnabled) View.GONE else View.VISIBLE
        // Texts are set even when their line ends up hidden, so the view always holds the current
        // segment's text.
        activity.get()?.displaySubtitleText(segmentData.subtitlesSource)
        activity.get()?.displaySubtitleState(subtitleState)
        activity.get()?.displayTranslationText(segmentData.subtitlesTarget)
        activity.get()?.displayTranslationState(translationState)

        // Favorites are re-enabled for every non-null segment, whatever the visibility chosen
        // above.
        presentFavoritesButtonState(true)

        // Recognition segments get dark text on a white background with a black favorites icon,
        // ordinary segments white text on black with a white icon.
        if (segmentData.recognition) {
            activity.get()?.displaySubtitleStyles(Color.parseColor("#121212"), R.drawable.subtitles_background_white, R.drawable.ic_favorites_add_practice_black_24)
        } else {
            activity.get()?.displaySubtitleStyles(Color.WHITE, R.drawable.subtitles_background_black, R.drawable.ic_favorites_add_practice_white_24)
        }

        // Stored last, so later phrase highlighting works on exactly the text just displayed.
        lastText = segmentData.subtitlesSource
    }

    override fun presentFavoritesButtonState(enabled: Boolean) {
        activity.get()?.displayFavoritesButtonState(enabled)
    }

    override fun presentFavoritesScreen(phraseId: Int, phraseText: String, phraseTranslation: String, wordsAddedSource: FavoritesWordsAddedSource, tipId: Int, episodeId: Int) {
        activity.get()?.displayFavoritesScreen(phraseId, phraseText, phraseTranslation, wordsAddedSource, tipId, episodeId)
    }

    override fun presentSlowDownTooltip() {
        activity.get()?.displaySlowDownTooltip()
    }

    override fun presentRecognitionProgress(progress: Float) {
        activity.get()?.displayRecognitionProgress(progress)
    }

    override fun presentRecognitionAnimation(isHear: Boolean) {
        activity.get()?.displayRecognitionAnimation(isHear)
    }

    override fun presentRecognitionPhrases(indices: List<WordIndex>) {
        // Resolving the colour resource needs an Android Activity, so a view that is not one, or
        // one already collected, receives nothing.
        val context = activity.get() as? Activity ?: return
        // Nothing to highlight if no segment has been presented yet or its source text was empty.
        if (lastText.isEmpty()) return

        val text = SpannableString(lastText)

        for (index in indices) {
            // A range ending past the stored text stops the whole call, discarding spans already
            // set, so nothing is displayed; e.g. with "hello world" (11 chars) a range 6..11 is
            // coloured but 6..12 aborts.
            if (index.end > lastText.length) return
            // Start is inclusive and end exclusive, so 6..11 in "hello world" colours "world";
            // each range gets its own span with the colour looked up again.
            text.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.m_green)), index.start, index.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // The reference is read again here, so a view collected during the loop simply misses the
        // result.
        this.activity.get()?.displayRecognitionPhrases(text)
    }

    override fun seekVideoTo(millis: Int) {
        activity.get()?.seekVideoTo(millis)
    }

    override fun presentRateState(playbackSpeed: TipsPlaybackSpeed) {
        activity.get()?.displayRateState(playbackSpeed)
    }

    override fun presentSettingsMenu(subtitles: Boolean, translations: Boolean, translationIsNeeded: Boolean) {
        activity.get()?.displaySettingsMenu(subtitles, translations, translationIsNeeded)
    }

    override fun congratulate() {
        activity.get()?.congratulate()
    }

    override fun presentLoaderState(showLoader: Boolean) {
        activity.get()?.displayLoaderState(showLoader)
    }

    override fun setSeekByTouchingScreenSides(enabled: Boolean) {
        activity.get()?.setSeekByTouchingScreenSides(enabled)
    }

    override fun presentTextToSpeech(word: String) {
        activity.get()?.textToSpeech(word)
    }

    override fun presentTextToSpeechEnabled(value: Boolean) {
        activity.get()?.setTextToSpeechEnabled(value)
    }

    override fun presentIssueReportModal(tipId: Int, contentType: IssueReportSource) {
        activity.get()?.displayIssueReportModal(tipId, contentType)
    }

    override fun presentPermissionsRequest() {
        activity.get()?.displayPermissionsRequest()
    }

    override fun presentSettingsButton(visible: Boolean) {
        activity.get()?.displaySettingsButton(visible)
    }

    override fun presentFavoritesButton(visible: Boolean) {
        activity.get()?.displayFavoritesButton(visible)
    }

    override fun setFinishedTipsCountResult(count: Int) {
        activity.get()?.setFinishedTipsCountResult(count)
    }

    override fun showNextVideoModal() {
        activity.get()?.showNextVideoModal()
    }

    override fun hideNextVideoModal() {
        activity.get()?.hideNextVideoModal()
    }

    override fun bindNextVideoModalData(nextVideo: TipsNextVideo) {
        activity.get()?.bindNextVideoModalData(nextVideo)
    }

    override fun startNextVideoTimer() {
        activity.get()?.startNextVideoTimer()
    }

    override fun stopNextVideoTimer() {
        activity.get()?.stopNextVideoTimer()
    }
}

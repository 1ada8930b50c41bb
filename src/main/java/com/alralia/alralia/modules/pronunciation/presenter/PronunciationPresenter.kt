/*
 * Relays presentation requests from the pronunciation module to the activity, turning them into
 * display, hide, playback and tooltip calls on the view. The activity is held through a
 * WeakReference and fetched again on each call, so once it has been collected every method does
 * nothing. Beyond that reference the presenter keeps no state: deciding what to show and in what
 * order is left to its callers. It only adds small combinations, such as showing one replay button
 * while hiding the other.
 */
package com.alralia.alralia.modules.pronunciation.presenter

import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource
import com.alralia.alralia.modules.pronunciation.activity.PronunciationActivityInput
import com.alralia.alralia.modules.pronunciation.model.PronunciationPhraseItem
import com.alralia.alralia.modules.pronunciation.model.PronunciationState
import com.alralia.alralia.networking.model.practice.WordIndex
import com.alralia.alralia.networking.model.pronunciation.TranscriptionElement
import com.alralia.alralia.services.pronunciation.model.ProcessedPronunciationResult
import java.lang.ref.WeakReference

/**
 * The weak reference keeps the presenter from holding the activity alive; no method caches the
 * result of get().
 */
class PronunciationPresenter(
    private val activity: WeakReference<PronunciationActivityInput>
) : PronunciationPresenterInput {

    override fun close() {
        activity.get()?.close()
    }

    /**
     * Maps each state to exactly one display method, so a new PronunciationState value needs its
     * own branch here before it can be shown.
     */
    override fun presentState(state: PronunciationState) {
        when (state) {
            PronunciationState.INITIAL -> activity.get()?.displayInitialState()
            PronunciationState.STOPPED -> activity.get()?.displayStoppedState()
            PronunciationState.RECORDING -> activity.get()?.displayRecordingState()
            PronunciationState.RECOGNITION -> activity.get()?.displayRecognitionState()
        }
    }

    override fun presentRecognitionResult(recognitionResult: ProcessedPronunciationResult) {
        activity.get()?.displayRecognitionResult(recognitionResult)
    }

    /**
     * The translations flag travels with the phrase list, so the activity gets both in one call.
     */
    override fun presentPhrases(phrases: List<PronunciationPhraseItem>, translationsEnabled: Boolean) {
        activity.get()?.displayPhrases(phrases, translationsEnabled)
    }

    override fun stopNativeSpeakerPlayer() {
        activity.get()?.stopNativeSpeakerPlayer()
    }

    /**
     * Both the new and the previous score are passed, letting the activity compare them.
     */
    override fun presentScoreResult(score: Int, previousScore: Int) {
        activity.get()?.displayScoreResult(score, previousScore)
    }

    override fun presentUserIsSpeaking(value: Boolean) {
        activity.get()?.displayUserIsSpeaking(value)
    }

    override fun presentUserSpeechAmplitude(value: Int) {
        activity.get()?.displayUserSpeechAmplitude(value)
    }

    /**
     * Play and stop replay buttons are shown one at a time: showing play hides stop.
     */
    override fun presentReplayButtonPlay() {
        activity.get()?.displayReplayButtonPlay()
        activity.get()?.hideReplayButtonStop()
    }

    /**
     * Mirror of presentReplayButtonPlay: stop becomes visible and play is hidden.
     */
    override fun presentReplayButtonStop() {
        activity.get()?.displayReplayButtonStop()
        activity.get()?.hideReplayButtonPlay()
    }

    /**
     * The third replay-button state: neither play nor stop is visible.
     */
    override fun hideReplayButton() {
        activity.get()?.hideReplayButtonPlay()
        activity.get()?.hideReplayButtonStop()
    }

    override fun showLoader() {
        activity.get()?.showLoader()
    }

    override fun hideLoader() {
        activity.get()?.hideLoader()
    }

    override fun setPronunciationCardSoundsEnabled(enabled: Boolean) {
        activity.get()?.setPronunciationCardSoundsEnabled(enabled)
    }

    override fun setActivityResult(pronunciationScore: Int, completedCount: Int) {
        activity.get()?.setActivityResult(pronunciationScore, completedCount)
    }

    override fun presentScrollProgress(progress: Int) {
        activity.get()?.displayScrollProgress(progress)
    }

    override fun presentNextPhrase() {
        activity.get()?.displayNextPhrase()
    }

    override fun presentPrevPhrase() {
        activity.get()?.displayPrevPhrase()
    }

    override fun presentNextButtonText(isLast: Boolean) {
        activity.get()?.displayNextButtonText(isLast)
    }

    override fun presentBottomButtons(isFirst: Boolean) {
        activity.get()?.displayBottomButtons(isFirst)
    }

    override fun releaseResources() {
        activity.get()?.releaseResources()
    }

    override fun presentTextToSpeech(word: String) {
        activity.get()?.textToSpeech(word)
    }

    override fun presentCongratulation(progressDelta: Int) {
        activity.get()?.displayCongratulation(progressDelta)
    }

    override fun presentIssueReportModal(phraseId: Int) {
        activity.get()?.displayIssueReportModal(phraseId)
    }

    override fun presentDifficulty(isBeginnerModel: Boolean) {
        activity.get()?.displayDifficulty(isBeginnerModel)
    }

    override fun presentTooDifficultWizard(visible: Boolean) {
        activity.get()?.displayTooDifficultWizard(visible)
    }

    override fun presentDetailsButton(visible: Boolean, active: Boolean) {
        activity.get()?.displayDetailsButton(visible, active)
    }

    /**
     * Arguments pass through in the same order, and the result and element lists are handed over
     * as the same instances the caller passed.
     */
    override fun presentPronunciationDetails(
        phraseText: String,
        phraseId: Int,
        phraseTranscription: String,
        pronunciationResults: List<Float>,
        sensitivity: Int,
        transcriptionElements: ArrayList<TranscriptionElement>
    ) {
        activity.get()?.displayPronunciationDetails(
            phraseText,
            phraseId,
            phraseTranscription,
            pronunciationResults,
            sensitivity,
            transcriptionElements
        )
    }

    override fun stopCongratulation() {
        activity.get()?.stopCongratulation()
    }

    override fun presentRecognitionPhrase(phrase: String, indices: List<WordIndex>) {
        activity.get()?.displayRecognitionPhrase(phrase, indices)
    }

    /**
     * All six values go through unchanged, so the caller has to supply the pack and episode ids
     * itself.
     */
    override fun presentFavoritesAdd(phraseId: Int, phraseText: String, translation: String, wordsAddedSource: FavoritesWordsAddedSource, packId: Int, episodeId: Int) {
        activity.get()?.displayFavoritesAdd(phraseId, phraseText, translation, wordsAddedSource, packId, episodeId)
    }

    override fun stopVideo() {
        activity.get()?.stopVideo()
    }

    /**
     * The cover video value is passed as given, with no checks in the presenter.
     */
    override fun playVideo(coverVideo: String) {
        activity.get()?.playVideo(coverVideo)
    }

    override fun presentTapAndSpeakTooltip() {
        activity.get()?.displayTapAndSpeakTooltip()
    }

    override fun presentFirstResultTooltips() {
        activity.get()?.displayFirstResultTooltips()
    }

    /**
     * Among the tooltip calls, only this one carries a flag, letting the activity vary the
     * second-phrase tooltips by whether translations are enabled.
     */
    override fun presentSecondPhraseTooltips(translationsEnabled: Boolean) {
        activity.get()?.displaySecondPhraseTooltips(translationsEnabled)
    }

    override fun presentReplayButtonTooltip() {
        activity.get()?.displayReplayButtonTooltip()
    }
}

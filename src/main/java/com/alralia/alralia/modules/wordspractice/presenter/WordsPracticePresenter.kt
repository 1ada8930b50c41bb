/*
 * Forwards every presentation request unchanged to the practice screen, which is held through a
 * WeakReference, so its caller never touches the view directly. Each method reads the reference
 * once and calls the matching display or action method on the screen. If the screen has been
 * collected, or the reference holds null, the call does nothing and raises no error. The presenter
 * keeps no state of its own, so ordering, such as showLoader before hideLoader, is left entirely
 * to its caller.
 */
package com.alralia.alralia.modules.wordspractice.presenter

import com.alralia.alralia.modules.wordspractice.activity.WordsPracticeActivityInput
import com.alralia.alralia.modules.wordspractice.model.WordsPracticeItem
import com.alralia.alralia.networking.model.practice.WordIndex
import java.lang.ref.WeakReference

class WordsPracticePresenter(
    private val activity: WeakReference<WordsPracticeActivityInput?>
) : WordsPracticePresenterInput {

    override fun presentCounter() {
        activity.get()?.displayCounter()
    }

    override fun presentPermissionRequest() {
        activity.get()?.displayPermissionRequest()
    }

    override fun close() {
        activity.get()?.close()
    }

    override fun presentWordsPracticeItems(items: List<WordsPracticeItem>) {
        activity.get()?.displayWordsPracticeItems(items)
    }

    override fun stopAudio() {
        activity.get()?.stopAudio()
    }

    override fun showLoader() {
        activity.get()?.showLoader()
    }

    override fun hideLoader() {
        activity.get()?.hideLoader()
    }

    /**
     * The index is forwarded without any range check, so keeping it valid against the items last
     * passed to presentWordsPracticeItems is up to the caller or the activity.
     */
    override fun presentPracticeItem(index: Int) {
        activity.get()?.displayPracticeItem(index)
    }

    override fun presentPracticeItemCheck(index: Int) {
        activity.get()?.displayPracticeItemCheck(index)
    }

    override fun releaseResources() {
        activity.get()?.releaseResources()
    }

    override fun presentIssueReportModal(
        contentId: Int,
        extendedType: String,
        extendedContent: String
    ) {
        activity.get()?.displayIssueReportModal(contentId, extendedType, extendedContent)
    }

    override fun presentCheckButtonState(visible: Boolean, enabled: Boolean) {
        activity.get()?.displayCheckButtonState(visible, enabled)
    }

    override fun presentNextButtonState(visible: Boolean, enabled: Boolean) {
        activity.get()?.displayNextButtonState(visible, enabled)
    }

    override fun presentCantSpeakButtonState(visible: Boolean) {
        activity.get()?.displayCantSpeakButtonState(visible)
    }

    override fun presentBottomGradient(visible: Boolean, correct: Boolean) {
        activity.get()?.displayBottomGradient(visible, correct)
    }

    /**
     * utteranceId travels with the word untouched; the presenter neither creates nor checks it.
     */
    override fun presentTextToSpeech(word: String, utteranceId: String) {
        activity.get()?.textToSpeech(word, utteranceId)
    }

    override fun presentSpacedRepetitionModal(visible: Boolean) {
        activity.get()?.displaySpacedRepetitionModal(visible)
    }

    override fun presentRewardScreen(
        words: List<Int>,
        correctAmount: Int,
        exercisesAmount: Int,
        wordsLearnedBeforePractice: Int,
        wordsInProgressBeforePractice: Int
    ) {
        // Arguments are passed in the same order as the parameters, and because most are plain
        // Ints, swapping two would still compile, so keep both sides aligned when editing.
        activity.get()?.displayRewardScreen(
            words, correctAmount, exercisesAmount, wordsLearnedBeforePractice,
            wordsInProgressBeforePractice
        )
    }

    override fun presentActivityResult(packId: Int, words: List<Int>) {
        activity.get()?.displayActivityResult(packId, words)
    }

    override fun presentRecognitionResult(
        index: Int,
        textSource: String,
        hypothesis: String,
        indices: List<WordIndex>
    ) {
        // The indices list is passed by reference, not copied, so later changes made by the caller
        // would be seen by the activity.
        activity.get()?.displayRecognitionResult(index, textSource, hypothesis, indices)
    }

    override fun presentRecordingFinished(index: Int, filepath: String) {
        activity.get()?.displayRecordingFinished(index, filepath)
    }

    override fun presentRecognitionError(index: Int) {
        activity.get()?.displayRecognitionError(index)
    }

    override fun presentUserIsSpeaking(index: Int, speaking: Boolean) {
        activity.get()?.displayUserIsSpeaking(index, speaking)
    }

    /**
     * The amplitude is forwarded raw, with no scaling or clamping here.
     */
    override fun presentUserSpeechAmplitude(index: Int, amplitude: Int) {
        activity.get()?.displayUserSpeechAmplitude(index, amplitude)
    }

    override fun presentExtraRecognitionText(index: Int, recognizedText: String) {
        activity.get()?.displayExtraRecognitionText(index, recognizedText)
    }

    override fun presentCantSpeakHint() {
        activity.get()?.displayCantSpeakHint()
    }

    /**
     * Unlike most methods, this one and stopCongratulationAudio use no present prefix, yet they
     * forward in the same way.
     */
    override fun playCongratulationAudio() {
        activity.get()?.playCongratulationAudio()
    }

    override fun stopCongratulationAudio() {
        activity.get()?.stopCongratulationAudio()
    }
}

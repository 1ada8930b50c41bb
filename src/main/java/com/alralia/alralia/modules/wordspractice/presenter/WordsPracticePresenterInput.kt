/*
 * Lists the operations that the words-practice logic may ask of its presentation layer, and
 * WordsPracticePresenter implements each one as a direct forward to the screen. The calls cover
 * screen flow (counter, permission, loader, close, reward, activity result), per-item display
 * keyed by an index, and button and gradient state given as flags. The rest carry speech recording
 * and recognition feedback.
 */
package com.alralia.alralia.modules.wordspractice.presenter

import com.alralia.alralia.modules.wordspractice.model.WordsPracticeItem
import com.alralia.alralia.networking.model.practice.WordIndex

interface WordsPracticePresenterInput {
    fun presentCounter()
    fun presentPermissionRequest()
    fun close()
    fun presentWordsPracticeItems(items: List<WordsPracticeItem>)
    fun stopAudio()
    fun showLoader()
    fun hideLoader()
    fun presentPracticeItem(index: Int)
    fun presentPracticeItemCheck(index: Int)
    fun releaseResources()
    fun presentIssueReportModal(
        contentId: Int,
        extendedType: String,
        extendedContent: String
    )

    /**
     * Visible and enabled are separate flags, so a button can be shown but disabled; the
     * cant-speak button takes visibility only.
     */
    fun presentCheckButtonState(visible: Boolean, enabled: Boolean)
    fun presentNextButtonState(visible: Boolean, enabled: Boolean)
    fun presentCantSpeakButtonState(visible: Boolean)
    fun presentBottomGradient(visible: Boolean, correct: Boolean)
    fun presentTextToSpeech(word: String, utteranceId: String)
    fun presentSpacedRepetitionModal(visible: Boolean)
    fun presentRewardScreen(
        words: List<Int>, correctAmount: Int, exercisesAmount: Int,
        wordsLearnedBeforePractice: Int, wordsInProgressBeforePractice: Int
    )

    fun presentActivityResult(packId: Int, words: List<Int>)
    fun presentRecognitionResult(
        index: Int,
        textSource: String,
        hypothesis: String,
        indices: List<WordIndex>
    )

    /**
     * Each recognition callback from here to presentExtraRecognitionText carries the item index,
     * so its feedback can be tied to the right practice item.
     */
    fun presentRecordingFinished(index: Int, filepath: String)
    fun presentRecognitionError(index: Int)
    fun presentUserIsSpeaking(index: Int, speaking: Boolean)
    fun presentUserSpeechAmplitude(index: Int, amplitude: Int)
    fun presentExtraRecognitionText(index: Int, recognizedText: String)
    fun presentCantSpeakHint()
    fun playCongratulationAudio()
    fun stopCongratulationAudio()
}

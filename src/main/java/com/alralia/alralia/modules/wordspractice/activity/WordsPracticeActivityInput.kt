/*
 * Declares the operations a words practice screen exposes: closing, loading and permission UI,
 * showing practice items and their checks, button and gradient states, reward, spaced repetition
 * and issue report screens, speech and congratulation audio, and feedback from recording and
 * speech recognition.
 */
package com.alralia.alralia.modules.wordspractice.activity

import com.alralia.alralia.modules.wordspractice.model.WordsPracticeItem
import com.alralia.alralia.networking.model.practice.WordIndex

interface WordsPracticeActivityInput {
    fun close()
    fun showLoader()
    fun hideLoader()
    fun releaseResources()
    fun displayPermissionRequest()
    fun displayWordsPracticeItems(items: List<WordsPracticeItem>)
    fun displayCantSpeakHint()
    fun displayExtraRecognitionText(index: Int, recognizedText: String)
    fun displayBottomGradient(visible: Boolean, correct: Boolean)
    fun displayCounter()
    fun displayPracticeItemCheck(currentIndex: Int)
    fun displayPracticeItem(index: Int)
    fun displayCheckButtonState(visible: Boolean, isEnabled: Boolean)
    fun displayNextButtonState(visible: Boolean, isEnabled: Boolean)
    fun displayCantSpeakButtonState(visible: Boolean)
    fun displayRewardScreen(words: List<Int>, correctAmount: Int, exercisesAmount: Int, wordsLearnedBeforePractice: Int, wordsInProgressBeforePractice: Int)
    fun displayActivityResult(packId: Int, wordsPracticed: List<Int>)
    fun displaySpacedRepetitionModal(continuePractice: Boolean)
    fun displayIssueReportModal(id: Int, contentType: String, word: String)

    fun textToSpeech(text: String, utteranceId: String)
    fun stopAudio()
    fun playCongratulationAudio()
    fun stopCongratulationAudio()

    /**
     * The methods from here down name their target practice item by itemIndex, along with the
     * amplitude, speaking flag, recorded file path or recognition output for that item.
     */
    fun displayUserSpeechAmplitude(itemIndex: Int, amplitude: Int)
    fun displayUserIsSpeaking(itemIndex: Int, userIsSpeaking: Boolean)

    fun displayRecordingFinished(itemIndex: Int, filePath: String)
    fun displayRecognitionResult(itemIndex: Int, text: String, hypotheses: String, words: List<WordIndex>)
    fun displayRecognitionError(itemIndex: Int)
}

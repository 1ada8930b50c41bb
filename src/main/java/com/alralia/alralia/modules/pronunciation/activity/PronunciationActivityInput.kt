/*
 * Declares the commands a pronunciation practice screen carries out when something else drives it.
 * These cover showing the phrase list and moving between phrases, and switching among the initial,
 * recording, recognition and stopped states. They also cover showing tooltips, scores, details and
 * modals, and controlling video, native-speaker audio, text-to-speech and the loader.
 */
package com.alralia.alralia.modules.pronunciation.activity

import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource
import com.alralia.alralia.modules.pronunciation.model.PronunciationPhraseItem
import com.alralia.alralia.networking.model.practice.WordIndex
import com.alralia.alralia.networking.model.pronunciation.TranscriptionElement
import com.alralia.alralia.services.pronunciation.model.ProcessedPronunciationResult

import java.util.ArrayList

/**
 * Every method returns Unit, so results travel back only through the implementation's own UI or
 * the activity result.
 */
interface PronunciationActivityInput {
    fun displayPhrases(phrases: List<PronunciationPhraseItem>, translationsEnabled: Boolean)
    fun displayInitialState()
    fun displayRecordingState()
    fun displayTapAndSpeakTooltip()
    fun setPronunciationCardSoundsEnabled(value: Boolean)
    fun displayStoppedState()
    fun displayNextPhrase()
    fun displayPrevPhrase()
    fun displayBottomButtons(isFirst: Boolean)
    /**
     * Hands the final score and the number of completed phrases back as the screen's result; close
     * is a separate call.
     */
    fun setActivityResult(pronunciationScore: Int, completedCount: Int)
    fun close()
    fun displayNextButtonText(isLast: Boolean)
    fun displayDifficulty(isBeginnerModel: Boolean)
    fun displayFirstResultTooltips()
    fun displaySecondPhraseTooltips(translationsEnabled: Boolean)
    fun playVideo(coverVideo: String)
    fun stopVideo()
    fun stopNativeSpeakerPlayer()
    fun displayScrollProgress(progress: Int)
    fun displayUserIsSpeaking(value: Boolean)
    fun displayUserSpeechAmplitude(value: Int)
    fun displayReplayButtonPlay()
    fun hideReplayButtonPlay()
    fun displayReplayButtonStop()
    fun hideReplayButtonStop()
    fun displayReplayButtonTooltip()
    fun displayDetailsButton(visible: Boolean, active: Boolean)
    fun displayTooDifficultWizard(visible: Boolean)
    /**
     * Takes everything the details view shows as arguments: per-word results, sensitivity and the
     * transcription elements.
     */
    fun displayPronunciationDetails(phraseText: String, phraseId: Int, phraseTranscription: String, pronunciationResults: List<Float>, sensitivity: Int, transcriptionElements: ArrayList<TranscriptionElement>)
    fun displayIssueReportModal(phraseId: Int)
    fun displayFavoritesAdd(phraseId: Int, phraseText: String, translation: String, wordsAddedSource: FavoritesWordsAddedSource, packId: Int, episodeId: Int)
    fun releaseResources()
    fun textToSpeech(word: String)
    fun showLoader()
    fun hideLoader()
    fun displayRecognitionState()
    fun displayCongratulation(progressDelta: Int)
    fun stopCongratulation()
    /**
     * Receives both the new and the previous score, so the view can show the change between them.
     */
    fun displayScoreResult(score: Int, previousScore: Int)
    fun displayRecognitionPhrase(phrase: String, indices: List<WordIndex>)
    fun displayRecognitionResult(recognitionResult: ProcessedPronunciationResult)
}

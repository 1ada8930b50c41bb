/*
 * Declares every call the pronunciation screen's presenter accepts. The calls cover showing
 * phrases, recognition results and scores, toggling buttons, tooltips, loaders and media playback,
 * and closing the screen or releasing its resources. Several calls mirror
 * PronunciationRouterInput: presentIssueReportModal, presentPronunciationDetails,
 * presentFavoritesAdd and close take the same arguments as openIssueReportModal,
 * openPronunciationDetails, openFavoritesAdd and close there.
 */
package com.alralia.alralia.modules.pronunciation.presenter

import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource
import com.alralia.alralia.modules.pronunciation.model.PronunciationPhraseItem
import com.alralia.alralia.modules.pronunciation.model.PronunciationState
import com.alralia.alralia.networking.model.practice.WordIndex
import com.alralia.alralia.networking.model.pronunciation.TranscriptionElement
import com.alralia.alralia.services.pronunciation.model.ProcessedPronunciationResult

import java.util.ArrayList

/**
 * Presenter side of the pronunciation screen.
 */
interface PronunciationPresenterInput {
    fun presentPhrases(phrases: List<PronunciationPhraseItem>, translationsEnabled: Boolean)
    fun presentDifficulty(isBeginnerModel: Boolean)
    fun presentRecognitionResult(recognitionResult: ProcessedPronunciationResult)
    fun presentRecognitionPhrase(phrase: String, indices: List<WordIndex>)
    fun presentNextButtonText(isLast: Boolean)
    fun presentTextToSpeech(word: String)
    fun presentBottomButtons(isFirst: Boolean)
    fun presentDetailsButton(visible: Boolean, active: Boolean)
    /**
     * The transcription elements stay an ArrayList because that is the type the router writes into
     * the details intent as a parcelable list extra.
     */
    fun presentPronunciationDetails(phraseText: String, phraseId: Int, phraseTranscription: String, pronunciationResults: List<Float>, sensitivity: Int, transcriptionElements: ArrayList<TranscriptionElement>)
    fun presentIssueReportModal(phraseId: Int)
    fun presentFavoritesAdd(phraseId: Int, phraseText: String, translation: String, wordsAddedSource: FavoritesWordsAddedSource, packId: Int, episodeId: Int)
    fun presentCongratulation(progressDelta: Int)
    fun presentUserIsSpeaking(value: Boolean)
    fun setActivityResult(pronunciationScore: Int, completedCount: Int)
    fun presentScoreResult(score: Int, previousScore: Int)
    fun presentNextPhrase()
    fun presentPrevPhrase()
    fun presentState(state: PronunciationState)
    fun presentScrollProgress(progress: Int)
    fun presentTooDifficultWizard(visible: Boolean)
    fun presentUserSpeechAmplitude(value: Int)
    /**
     * The replay button's play and stop states are set by two separate calls, not by one flag.
     */
    fun presentReplayButtonPlay()
    fun presentReplayButtonStop()
    fun presentReplayButtonTooltip()
    fun setPronunciationCardSoundsEnabled(enabled: Boolean)
    fun playVideo(coverVideo: String)
    fun hideReplayButton()
    fun stopNativeSpeakerPlayer()
    fun stopVideo()
    fun presentFirstResultTooltips()
    fun presentSecondPhraseTooltips(translationsEnabled: Boolean)
    fun presentTapAndSpeakTooltip()
    fun stopCongratulation()
    fun close()
    /**
     * Declared apart from close, so closing the screen and freeing its resources are separate
     * calls.
     */
    fun releaseResources()
    fun showLoader()
    fun hideLoader()
}

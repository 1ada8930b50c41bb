/*
 * Relays every presentation request from the chat practice flow to the screen behind
 * ChatPracticeActivityInput, one call per method, with the same arguments in the same order. The
 * screen is held only through a WeakReference, so each method first calls get() and, through the
 * safe call, silently drops the request when the referent has been cleared. Nothing is computed,
 * cached or queued here: a request made while no screen is referenced is lost, not replayed later,
 * so whoever drives this presenter must re-send any state it still needs.
 */
package com.alralia.alralia.modules.chatpractice.presenter

import com.alralia.alralia.modules.chatpractice.activity.ChatPracticeActivityInput
import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem
import com.alralia.alralia.modules.chatpractice.model.ChatMessageItem
import com.alralia.alralia.modules.chatpractice.model.ChatMessagePlaybackSpeed
import com.alralia.alralia.modules.chatpractice.model.ChatUserAnswerMode
import com.alralia.alralia.modules.chatpractice.model.NextPhraseItem
import com.alralia.alralia.networking.model.practice.WordIndex
import com.alralia.alralia.services.grammar.model.GrammarResult
import com.alralia.alralia.services.pronunciation.model.ProcessedPronunciationResult

import java.lang.ref.WeakReference

/**
 * The weak reference means this presenter does not keep the screen alive; every method reads it
 * anew instead of storing the result of get(), so a screen collected between two calls is noticed
 * on the next call.
 */
class ChatPracticePresenter(private val activity: WeakReference<ChatPracticeActivityInput>) : ChatPracticePresenterInput {

    override fun close() {
        // close is forwarded like the rest; if the screen is already gone there is nothing to
        // close and the call returns without effect.
        activity.get()?.close()
    }

    override fun presentTextToSpeechInitialization() {
        activity.get()?.displayTextToSpeechInitialization()
    }

    override fun presentLoaderState(visible: Boolean) {
        activity.get()?.displayLoaderState(visible)
    }

    /**
     * Header counts are passed through unchanged, so any check such as passedGoals not exceeding
     * totalGoals has to happen before this call; 5 and 2 reach the screen as 5 and 2.
     */
    override fun presentFreeSpeakingHeader(totalGoals: Int, passedGoals: Int) {
        activity.get()?.displayFreeSpeakingHeader(totalGoals, passedGoals)
    }

    override fun presentFreeSpeakingVoice(voiceName: String) {
        activity.get()?.displayFreeSpeakingVoice(voiceName)
    }

    override fun presentGoalsUpdate(totalGoals: Int, passedGoals: Int, newCompletedGoals: List<ChatGoalItem>) {
        // newCompletedGoals is passed alongside the totals rather than derived from them, and an
        // empty list is forwarded as is.
        activity.get()?.displayGoalsUpdate(totalGoals, passedGoals, newCompletedGoals)
    }

    override fun presentNormalHeader(partnerName: String, title: String) {
        activity.get()?.displayNormalHeader(partnerName, title)
    }

    override fun presentProgressUpdate(value: Int) {
        activity.get()?.displayProgressUpdate(value)
    }

    override fun presentMessages(messages: List<ChatMessageItem>) {
        activity.get()?.displayMessages(messages)
    }

    override fun presentNativeAudioAnimationPlay(slowMode: Boolean) {
        activity.get()?.displayNativeAudioAnimationPlay(slowMode)
    }

    override fun presentNativeAudioAnimationStop() {
        activity.get()?.displayNativeAudioAnimationStop()
    }

    override fun bindUserInputControlsView(nextPhrase: NextPhraseItem, activeGoal: ChatGoalItem?) {
        // Unlike presentUserInputControlsView below, which carries no data, this passes the next
        // phrase and the nullable activeGoal; a null goal is forwarded as null, not replaced with
        // a default.
        activity.get()?.bindUserInputControlsView(nextPhrase, activeGoal)
    }

    override fun presentUserInputControlsView() {
        activity.get()?.displayUserInputControlsView()
    }

    override fun presentBottomPanelsHidden(withAnimation: Boolean) {
        activity.get()?.displayBottomPanelsHidden(withAnimation)
    }

    override fun presentCurrentAnswerMode(mode: ChatUserAnswerMode) {
        activity.get()?.displayCurrentAnswerMode(mode)
    }

    override fun presentUserIsSpeaking(isSpeaking: Boolean) {
        activity.get()?.displayUserIsSpeaking(isSpeaking)
    }

    override fun presentUserSpeechAmplitude(amplitude: Int) {
        // The amplitude is forwarded raw, with no scaling or clamping here.
        activity.get()?.displayUserSpeechAmplitude(amplitude)
    }

    override fun presentRecordingFinished() {
        activity.get()?.displayRecordingFinished()
    }

    override fun presentRecognitionError() {
        activity.get()?.displayRecognitionError()
    }

    override fun presentRecognitionPhrase(textSource: String, indices: List<WordIndex>) {
        // textSource and indices go to the screen as a pair; the indices are not checked against
        // the length of textSource here.
        activity.get()?.displayRecognitionPhrase(textSource, indices)
    }

    override fun presentCleanText() {
        activity.get()?.displayCleanText()
    }

    override fun presentCleanTranscription(targetSymbols: List<String>) {
        activity.get()?.displayCleanTranscription(targetSymbols)
    }

    override fun showUserVoiceAndCameraContainer() {
        activity.get()?.showUserVoiceAndCameraContainer()
    }

    override fun hideUserVoiceAndCameraContainer() {
        activity.get()?.hideUserVoiceAndCameraContainer()
    }

    override fun presentPartnerIsTyping(withName: Boolean) {
        activity.get()?.displayPartnerIsTyping(withName)
    }

    override fun presentFinishView() {
        activity.get()?.displayFinishView()
    }

    override fun presentUserAudioPreview(filepath: String, showAudioButton: Boolean) {
        activity.get()?.displayUserAudioPreview(filepath, showAudioButton)
    }

    override fun presentReplayUserAudioButtonState(isPlaying: Boolean) {
        activity.get()?.displayReplayUserAudioButtonState(isPlaying)
    }

    override fun presentCameraView() {
        activity.get()?.displayCameraView()
    }

    override fun presentCameraSessionCompleted() {
        activity.get()?.displayCameraSessionCompleted()
    }

    override fun presentUserVideoPreview(videoPath: String, imagePath: String) {
        activity.get()?.displayUserVideoPreview(videoPath, imagePath)
    }

    override fun presentStartOverView() {
        activity.get()?.displayStartOverView()
    }

    override fun presentContinueChat() {
        activity.get()?.displayContinueChat()
    }

    override fun presentTryAgainView() {
        activity.get()?.displayTryAgainView()
    }

    override fun presentReadingChatRewardScreen(quality: Int, chatId: Int, challengeId: Int?, showGuidedSpeakingButton: Boolean) {
        // challengeId may be null and is forwarded as null; quality and chatId are passed through
        // without range checks.
        activity.get()?.displayReadingChatRewardScreen(quality, chatId, challengeId, showGuidedSpeakingButton)
    }

    override fun presentFreeSpeakingRewardScreen(
        score: Int,
        goals: List<ChatGoalItem>,
        wordsSpoken: Int,
        nativeness: Int,
        level: String,
        available: Boolean,
    ) {
        // Six values go to the screen in declaration order; since score, wordsSpoken and
        // nativeness are all Int, swapping them at a call site would still compile, so the order
        // must be kept by hand.
        activity.get()?.displayFreeSpeakingRewardScreen(score, goals, wordsSpoken, nativeness, level, available)
    }

    override fun presentGuidedSpeakingRewardScreen(score: Int, phrasesCount: Int, correctMeaning: Int, correctGrammar: Int) {
        // All four parameters are Int, so their order is the only guard against mixing score,
        // phrasesCount, correctMeaning and correctGrammar.
        activity.get()?.displayGuidedSpeakingRewardScreen(score, phrasesCount, correctMeaning, correctGrammar)
    }

    override fun presentCongratulation() {
        activity.get()?.displayCongratulation()
    }

    override fun presentPhraseButtonsState(enabled: Boolean) {
        activity.get()?.displayPhraseButtonsState(enabled)
    }

    override fun presentStopPlayingAllRecordings() {
        activity.get()?.displayStopPlayingAllRecordings()
    }

    override fun presentStopPlayingAllRecordingsExcluding(excludingIndex: Int) {
        // excludingIndex is passed on untouched, with no bounds check here, so it must follow the
        // indexing the screen uses for its recordings.
        activity.get()?.displayStopPlayingAllRecordingsExcluding(excludingIndex)
    }

    override fun presentStopIntonationAudio() {
        activity.get()?.displayStopIntonationAudio()
    }

    override fun presentIssueReportModal(chatId: Int, chatDifficulty: String) {
        // Takes the same chatId and chatDifficulty pair that the regular chat networking calls use
        // to address a chat.
        activity.get()?.displayIssueReportModal(chatId, chatDifficulty)
    }

    override fun presentCameraIsReady() {
        activity.get()?.displayCameraIsReady()
    }

    override fun presentTranscriptionResult(result: ProcessedPronunciationResult) {
        activity.get()?.displayTranscriptionResult(result)
    }

    override fun presentLinkingResult(result: Boolean) {
        activity.get()?.displayLinkingResult(result)
    }

    override fun presentMessagesEnabledState(enabled: Boolean) {
        activity.get()?.displayMessagesEnabledState(enabled)
    }

    override fun presentWatchVideo(watchVideoId: Int, showFavorites: Boolean) {
        activity.get()?.displayWatchVideo(watchVideoId, showFavorites)
    }

    override fun presentCurrentPlaybackSpeed(speed: ChatMessagePlaybackSpeed) {
        activity.get()?.displayCurrentPlaybackSpeed(speed)
    }

    override fun presentFavoritesScreen(
        phraseId: Int,
        phraseText: String,
        translation: String,
        chatDifficulty: String,
        topicId: Int,
        speakerName: String,
    ) {
        // Four of these six parameters are String, so phraseText, translation, chatDifficulty and
        // speakerName can be swapped without a compile error; argument order matters at every call
        // site.
        activity.get()?.displayFavoritesScreen(phraseId, phraseText, translation, chatDifficulty, topicId, speakerName)
    }

    override fun presentIntonationResult(audioSource: String, imageSource: String) {
        activity.get()?.displayIntonationResult(audioSource, imageSource)
    }

    override fun presentUserIntonationPlayer(visible: Boolean) {
        activity.get()?.displayUserIntonationPlayer(visible)
    }

    override fun presentEmptyIntonationPlayers() {
        activity.get()?.displayEmptyIntonationPlayers()
    }

    override fun presentFreeSpeakingResult(
        recognizedText: String,
        correctedText: String,
        improvedIndices: List<WordIndex>,
        mistakeIndices: List<WordIndex>,
        nativeness: GrammarResult.Nativeness?,
    ) {
        // nativeness may be null and is forwarded as null; here improvedIndices comes before
        // mistakeIndices.
        activity.get()?.displayFreeSpeakingResult(recognizedText, correctedText, improvedIndices, mistakeIndices, nativeness)
    }

    override fun presentGuidedSpeakingResult(
        targetText: String,
        correctMeaning: Boolean,
        recognizedText: String,
        correctedText: String,
        improvedIndices: List<WordIndex>,
        mistakeIndices: List<WordIndex>,
    ) {
        // correctMeaning is a single Boolean for this result, unlike the Int count that
        // presentGuidedSpeakingRewardScreen takes.
        activity.get()?.displayGuidedSpeakingResult(targetText, correctMeaning, recognizedText, correctedText, improvedIndices, mistakeIndices)
    }

    override fun presentGrammarSuggestions(
        recognizedText: String,
        correctedText: String,
        mistakeIndices: List<WordIndex>,
        improvedIndices: List<WordIndex>,
    ) {
        // Here mistakeIndices precedes improvedIndices, the reverse of presentFreeSpeakingResult
        // and presentGuidedSpeakingResult; both are List<WordIndex>, so passing them in the wrong
        // order compiles and hands each list to the other parameter.
        activity.get()?.displayGrammarSuggestions(recognizedText, correctedText, mistakeIndices, improvedIndices)
    }

    override fun presentGoalsDetailsModal(goals: List<ChatGoalItem>) {
        activity.get()?.displayGoalsDetailsModal(goals)
    }

    override fun presentEmptyFreeSpeakingResult() {
        activity.get()?.displayEmptyFreeSpeakingResult()
    }

    override fun presentEmptyGuidedSpeakingResult(translationsEnabled: Boolean) {
        activity.get()?.displayEmptyGuidedSpeakingResult(translationsEnabled)
    }

    override fun updateGuidedSpeakingHintsAndButtons(translationsEnabled: Boolean) {
        activity.get()?.updateGuidedSpeakingHintsAndButtons(translationsEnabled)
    }

    override fun hideFreeSpeakingHintButton() {
        activity.get()?.hideFreeSpeakingHintButton()
    }

    override fun presentRecordingProgressStart(duration: Long) {
        // duration is a Long forwarded unchanged; no unit conversion is done here.
        activity.get()?.displayRecordingProgressStart(duration)
    }

    override fun presentRecordingProgressStop() {
        activity.get()?.displayRecordingProgressStop()
    }

    override fun presentTextLengthLimitWarning() {
        activity.get()?.displayTextLengthLimitWarning()
    }

    override fun presentFreeSpeakingHint(visible: Boolean, hintText: String) {
        activity.get()?.displayFreeSpeakingHint(visible, hintText)
    }

    override fun presentFreeSpeakingHintDownloading() {
        activity.get()?.displayFreeSpeakingHintDownloading()
    }

    override fun presentFreeSpeakingHintDownloaded() {
        activity.get()?.displayFreeSpeakingHintDownloaded()
    }

    override fun presentFreeSpeakingHintButtonInitialState(isHintCached: Boolean) {
        // isHintCached is decided by the caller; this method only passes the flag on.
        activity.get()?.displayFreeSpeakingHintButtonInitialState(isHintCached)
    }

    override fun presentFreeSpeakingTranslationReady(itemIndex: Int) {
        // itemIndex is not validated here, so an index past the end of the screen's current list
        // reaches the screen unchanged.
        activity.get()?.displayFreeSpeakingTranslationReady(itemIndex)
    }

    override fun presentFreeSpeakingStartScreen(title: String, goals: List<ChatGoalItem>, chatDuration: Int) {
        // chatDuration is passed through as is, and an empty goals list is forwarded rather than
        // skipped.
        activity.get()?.displayFreeSpeakingStartScreen(title, goals, chatDuration)
    }

    override fun hideFreeSpeakingStartScreen() {
        activity.get()?.hideFreeSpeakingStartScreen()
    }

    override fun presentShowAudioOnlyButton(showAudioOnly: Boolean) {
        activity.get()?.displayShowAudioOnlyButton(showAudioOnly)
    }

    override fun presentItemsShowAudioOnlyState() {
        activity.get()?.displayItemsShowAudioOnlyState()
    }

    override fun presentFreeSpeakingTooltips() {
        activity.get()?.displayFreeSpeakingTooltips()
    }

    override fun presentTryAgainTooltip(visible: Boolean) {
        // As with every other method, if the screen reference has been cleared the tooltip request
        // is dropped, not deferred.
        activity.get()?.displayTryAgainTooltip(visible)
    }
}

/*
 * Declares the display callbacks that the chat-practice logic drives. Every member returns nothing
 * and takes only plain values, model items or lists of WordIndex, so the implementer alone decides
 * how each one appears. Many calls come as show/hide or start/stop pairs, or take a Boolean for
 * visibility or enabled state, so the implementer must keep the current on-screen state between
 * calls. The favorites, issue-report, reward, goals-details and grammar-suggestion calls carry the
 * same values that the matching ChatPracticeRouterInput methods take, minus the result launcher,
 * so an implementer can pass them straight to the router.
 */
package com.alralia.alralia.modules.chatpractice.presenter

import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem
import com.alralia.alralia.modules.chatpractice.model.ChatMessageItem
import com.alralia.alralia.modules.chatpractice.model.ChatMessagePlaybackSpeed
import com.alralia.alralia.modules.chatpractice.model.ChatUserAnswerMode
import com.alralia.alralia.modules.chatpractice.model.NextPhraseItem
import com.alralia.alralia.networking.model.practice.WordIndex
import com.alralia.alralia.services.grammar.model.GrammarResult
import com.alralia.alralia.services.pronunciation.model.ProcessedPronunciationResult

interface ChatPracticePresenterInput {
    fun presentMessages(messages: List<ChatMessageItem>)
    fun presentTextToSpeechInitialization()
    fun presentCongratulation()
    fun presentContinueChat()
    fun presentWatchVideo(watchVideoId: Int, showFavorites: Boolean)
    fun presentFavoritesScreen(phraseId: Int, phraseText: String, translation: String, chatDifficulty: String, topicId: Int, speakerName: String)
    fun presentIssueReportModal(chatId: Int, chatDifficulty: String)
    fun presentIntonationResult(audioSource: String, imageSource: String)
    fun presentProgressUpdate(value: Int)
    fun presentTryAgainView()
    fun presentStartOverView()
    fun presentFinishView()
    fun presentCameraView()
    fun presentTextLengthLimitWarning()
    fun presentRecognitionError()
    fun presentUserIsSpeaking(isSpeaking: Boolean)
    fun presentTryAgainTooltip(visible: Boolean)
    /**
     * The start call carries the recording length as a Long, while stop and finished take nothing,
     * so the implementer must keep whatever the progress display needs from the start call.
     */
    fun presentRecordingProgressStart(duration: Long)
    fun presentRecordingProgressStop()
    fun presentRecordingFinished()
    fun presentNativeAudioAnimationPlay(slowMode: Boolean)
    fun presentNativeAudioAnimationStop()
    fun presentLoaderState(visible: Boolean)
    fun presentPhraseButtonsState(enabled: Boolean)
    fun presentMessagesEnabledState(enabled: Boolean)
    fun presentReplayUserAudioButtonState(isPlaying: Boolean)
    fun presentUserAudioPreview(filepath: String, showAudioButton: Boolean)
    fun presentUserVideoPreview(videoPath: String, imagePath: String)
    fun presentLinkingResult(result: Boolean)
    fun presentCurrentAnswerMode(mode: ChatUserAnswerMode)
    fun presentCurrentPlaybackSpeed(speed: ChatMessagePlaybackSpeed)
    fun presentShowAudioOnlyButton(showAudioOnly: Boolean)
    fun presentCameraIsReady()
    fun presentRecognitionPhrase(textSource: String, indices: List<WordIndex>)
    fun presentCameraSessionCompleted()
    fun presentCleanText()
    fun presentCleanTranscription(targetSymbols: List<String>)
    fun presentStopPlayingAllRecordings()
    /**
     * The index names the one recording to leave running, while presentStopPlayingAllRecordings
     * stops every recording with no exception.
     */
    fun presentStopPlayingAllRecordingsExcluding(excludingIndex: Int)
    fun presentEmptyGuidedSpeakingResult(translationsEnabled: Boolean)
    fun presentEmptyIntonationPlayers()
    fun updateGuidedSpeakingHintsAndButtons(translationsEnabled: Boolean)
    fun presentTranscriptionResult(result: ProcessedPronunciationResult)
    /**
     * Here and in presentFreeSpeakingResult, improvedIndices comes before mistakeIndices, but
     * presentGrammarSuggestions takes them the other way round; both are List<WordIndex>, so
     * swapped arguments still compile.
     */
    fun presentGuidedSpeakingResult(
        targetText: String,
        correctMeaning: Boolean,
        recognizedText: String,
        correctedText: String,
        improvedIndices: List<WordIndex>,
        mistakeIndices: List<WordIndex>)

    fun presentGuidedSpeakingRewardScreen(
        score: Int,
        phrasesCount: Int,
        correctMeaning: Int,
        correctGrammar: Int)

    /**
     * challengeId may be null, and ChatPracticeRouter writes it into the intent only when it is
     * non-null, so a null reaches the reward screen as a missing extra.
     */
    fun presentReadingChatRewardScreen(
        quality: Int,
        chatId: Int,
        challengeId: Int?,
        showGuidedSpeakingButton: Boolean)

    fun presentFreeSpeakingVoice(voiceName: String)
    fun presentFreeSpeakingStartScreen(title: String, goals: List<ChatGoalItem>, chatDuration: Int)
    fun presentFreeSpeakingHeader(totalGoals: Int, passedGoals: Int)
    fun presentNormalHeader(partnerName: String, title: String)
    fun presentPartnerIsTyping(withName: Boolean)
    fun presentFreeSpeakingTooltips()
    fun presentBottomPanelsHidden(withAnimation: Boolean)
    fun presentFreeSpeakingHint(visible: Boolean, hintText: String)
    fun presentFreeSpeakingHintButtonInitialState(isHintCached: Boolean)
    fun presentFreeSpeakingHintDownloading()
    fun presentFreeSpeakingHintDownloaded()
    fun presentStopIntonationAudio()
    fun presentGoalsDetailsModal(goals: List<ChatGoalItem>)
    fun presentItemsShowAudioOnlyState()
    fun presentFreeSpeakingTranslationReady(itemIndex: Int)
    fun presentEmptyFreeSpeakingResult()
    fun presentGoalsUpdate(totalGoals: Int, passedGoals: Int, newCompletedGoals: List<ChatGoalItem>)

    fun presentFreeSpeakingRewardScreen (
        score: Int,
        goals: List<ChatGoalItem>,
        wordsSpoken: Int,
        nativeness: Int,
        level: String,
        available: Boolean)

    /**
     * nativeness here is a nullable GrammarResult.Nativeness, unlike the Int nativeness of
     * presentFreeSpeakingRewardScreen, so implementers must handle a result that has no nativeness
     * value.
     */
    fun presentFreeSpeakingResult(
        recognizedText: String,
        correctedText: String,
        improvedIndices: List<WordIndex>,
        mistakeIndices: List<WordIndex>,
        nativeness: GrammarResult.Nativeness?)

    /**
     * The parameter order matches ChatPracticeRouterInput.openGrammarSuggestions, with mistake
     * indices before improved ones.
     */
    fun presentGrammarSuggestions(
        recognizedText: String,
        correctedText: String,
        mistakeIndices: List<WordIndex>,
        improvedIndices: List<WordIndex>)

    /**
     * Paired with hideUserVoiceAndCameraContainer; neither takes a flag, so the caller must track
     * which one was called last.
     */
    fun showUserVoiceAndCameraContainer()
    fun hideUserVoiceAndCameraContainer()
    fun hideFreeSpeakingHintButton()
    fun hideFreeSpeakingStartScreen()
    fun presentUserSpeechAmplitude(amplitude: Int)
    fun presentUserIntonationPlayer(visible: Boolean)
    fun presentUserInputControlsView()
    /**
     * activeGoal may be null, so binding has to work for a next phrase with no active goal.
     */
    fun bindUserInputControlsView(nextPhrase: NextPhraseItem, activeGoal: ChatGoalItem?)
    fun close()
}

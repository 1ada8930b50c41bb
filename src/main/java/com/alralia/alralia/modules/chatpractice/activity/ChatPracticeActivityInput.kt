/*
 * Declares the display commands a chat practice screen must implement, so the code driving the
 * chat can update the UI without touching views itself. Every method returns Unit and takes plain
 * values or model items, so data flows one way, from the caller into the screen, and user actions
 * must come back through some other channel. The commands cover free speaking, guided speaking and
 * reading results with their headers and reward screens. They also cover recording, camera, audio
 * playback, transcription and intonation output, goal progress, hints and modals.
 */
package com.alralia.alralia.modules.chatpractice.activity

import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem
import com.alralia.alralia.modules.chatpractice.model.ChatMessageItem
import com.alralia.alralia.modules.chatpractice.model.ChatMessagePlaybackSpeed
import com.alralia.alralia.modules.chatpractice.model.ChatUserAnswerMode
import com.alralia.alralia.modules.chatpractice.model.NextPhraseItem
import com.alralia.alralia.networking.model.practice.WordIndex
import com.alralia.alralia.services.grammar.model.GrammarResult
import com.alralia.alralia.services.pronunciation.model.ProcessedPronunciationResult

/**
 * Implementations only receive calls and no method reports back, so a command such as close or
 * displayFinishView cannot tell the caller whether it took effect.
 */
interface ChatPracticeActivityInput {

    fun displayFreeSpeakingStartScreen(title: String, goals: List<ChatGoalItem>, chatDuration: Int)

    fun hideFreeSpeakingStartScreen()

    fun displayMessages(messages: List<ChatMessageItem>)

    /**
     * activeGoal is nullable, so the input controls must render with no goal attached.
     */
    fun bindUserInputControlsView(nextPhrase: NextPhraseItem, activeGoal: ChatGoalItem?)

    fun displayUserInputControlsView()

    fun displayMessagesEnabledState(enabled: Boolean)

    fun displayCongratulation()

    fun displayFinishView()

    fun displayStartOverView()

    fun displayUserSpeechAmplitude(amplitude: Int)

    /**
     * Counterpart of displayGuidedSpeakingResult for a turn with nothing to show; it takes only
     * the translations flag, the same one updateGuidedSpeakingHintsAndButtons receives.
     */
    fun displayEmptyGuidedSpeakingResult(translationsEnabled: Boolean)

    /**
     * improvedIndices and mistakeIndices are separate lists of WordIndex positions, and
     * correctMeaning is a yes/no verdict passed alongside the grammar marks.
     */
    fun displayGuidedSpeakingResult(
        targetText: String,
        correctMeaning: Boolean,
        recognizedText: String,
        correctedText: String,
        improvedIndices: List<WordIndex>,
        mistakeIndices: List<WordIndex>
    )

    /**
     * Unlike the guided variant there is no targetText or meaning flag, and nativeness may be
     * null, so the result view must cope with a missing rating.
     */
    fun displayFreeSpeakingResult(
        recognizedText: String,
        correctedText: String,
        improvedIndices: List<WordIndex>,
        mistakeIndices: List<WordIndex>,
        nativeness: GrammarResult.Nativeness?
    )

    fun displayEmptyFreeSpeakingResult()

    fun displayRecordingProgressStart(duration: Long)

    fun displayRecordingProgressStop()

    fun displayCameraView()

    fun displayCameraSessionCompleted()

    fun displayCameraIsReady()

    fun displayUserVideoPreview(videoPath: String, imagePath: String)

    fun showUserVoiceAndCameraContainer()

    fun hideUserVoiceAndCameraContainer()

    fun displayCurrentAnswerMode(mode: ChatUserAnswerMode)

    fun displayNativeAudioAnimationPlay(slowMode: Boolean)

    fun displayNativeAudioAnimationStop()

    fun displayWatchVideo(watchVideoId: Int, showFavorites: Boolean)

    fun displayFavoritesScreen(
        phraseId: Int,
        phraseText: String,
        translation: String,
        chatDifficulty: String,
        topicId: Int,
        speakerName: String,
    );

    fun displayShowAudioOnlyButton(showAudioOnly: Boolean);

    fun displayCurrentPlaybackSpeed(speed: ChatMessagePlaybackSpeed)
    fun displayPhraseButtonsState(enabled: Boolean)

    fun displayTranscriptionResult(result: ProcessedPronunciationResult)

    fun displayCleanTranscription(targetSymbols: List<String>)

    fun displayNormalHeader(partnerName: String, title: String)

    fun displayFreeSpeakingHeader(totalGoals: Int, passedGoals: Int)

    fun displayProgressUpdate(value: Int)

    fun displayReplayUserAudioButtonState(isPlaying: Boolean)

    fun displayTextToSpeechInitialization()

    fun displayStopIntonationAudio()

    fun displayStopPlayingAllRecordings()

    /**
     * Stops every recording player except the one at excludingIndex, while
     * displayStopPlayingAllRecordings stops them all.
     */
    fun displayStopPlayingAllRecordingsExcluding(excludingIndex: Int)

    fun displayTryAgainView()

    fun displayTryAgainTooltip(visible: Boolean)

    fun displayContinueChat()

    fun displayRecordingFinished()

    fun displayRecognitionError()

    fun displayLoaderState(visible: Boolean)

    fun displayItemsShowAudioOnlyState()

    fun displayFreeSpeakingTranslationReady(itemIndex: Int)

    fun close()

    fun displayIssueReportModal(chatId: Int, chatDifficulty: String)

    fun displayGoalsDetailsModal(goals: List<ChatGoalItem>)

    /**
     * Takes the running totals together with just the goals completed by this update, so one call
     * can refresh the counter and announce the new completions.
     */
    fun displayGoalsUpdate(totalGoals: Int, passedGoals: Int, newCompletedGoals: List<ChatGoalItem>)

    /**
     * Parameter order here is mistakeIndices then improvedIndices, the reverse of the two result
     * methods above; named arguments keep them from being swapped.
     */
    fun displayGrammarSuggestions(
        recognizedText: String,
        correctedText: String,
        mistakeIndices: List<WordIndex>,
        improvedIndices: List<WordIndex>
    )

    fun displayUserAudioPreview(filepath: String, showAudioButton: Boolean)

    fun updateGuidedSpeakingHintsAndButtons(translationsEnabled: Boolean)

    fun displayFreeSpeakingHint(visible: Boolean, hintText: String)

    fun displayFreeSpeakingVoice(voiceName: String)

    fun displayFreeSpeakingTooltips()

    fun displayUserIsSpeaking(isSpeaking: Boolean)

    fun displayUserIntonationPlayer(visible: Boolean)

    fun displayEmptyIntonationPlayers()

    fun displayIntonationResult(audioSource: String, imageSource: String)

    fun displayLinkingResult(result: Boolean)

    /**
     * nativeness is an Int score here, while displayFreeSpeakingResult receives a nullable
     * GrammarResult.Nativeness.
     */
    fun displayFreeSpeakingRewardScreen(
        score: Int,
        goals: List<ChatGoalItem>,
        wordsSpoken: Int,
        nativeness: Int,
        level: String,
        available: Boolean
    )

    fun displayPartnerIsTyping(withName: Boolean)

    fun displayFreeSpeakingHintButtonInitialState(isHintCached: Boolean)

    fun hideFreeSpeakingHintButton();

    /**
     * challengeId is nullable, so the reward screen must work when no challenge id is given.
     */
    fun displayReadingChatRewardScreen(
        quality: Int,
        chatId: Int,
        challengeId: Int?,
        showGuidedSpeakingButton: Boolean
    )

    fun displayCleanText()

    fun displayRecognitionPhrase(textSource: String, indices: List<WordIndex>)

    fun displayGuidedSpeakingRewardScreen(
        score: Int,
        phrasesCount: Int,
        correctMeaning: Int,
        correctGrammar: Int
    )

    fun displayFreeSpeakingHintDownloading()

    fun displayFreeSpeakingHintDownloaded()

    fun displayTextLengthLimitWarning()

    fun displayBottomPanelsHidden(withAnimation: Boolean);
}

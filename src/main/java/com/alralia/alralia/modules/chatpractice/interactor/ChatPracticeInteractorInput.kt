/*
 * Lists every action the chat practice screen can send to its interactor: lifecycle calls
 * (initialize, onDestroy, close), audio and video playback, free speaking hints and tooltips,
 * translations, goals, saved preferences, the reward screen, and the start, record, cancel, finish
 * and send steps of a user answer. None of these declarations returns a value, so any outcome has
 * to reach the caller some other way.
 */
package com.alralia.alralia.modules.chatpractice.interactor

import com.alralia.alralia.modules.chatpractice.model.ChatMessagePlaybackSpeed
import com.alralia.alralia.modules.chatpractice.model.ChatUserAnswerMode

interface ChatPracticeInteractorInput {
    fun initialize()
    fun onDestroy()
    fun close()
    fun onPreviewVideoPlay()
    fun onMessageVideoPlay(itemIndex: Int)
    fun requireRewardScreen()
    fun startOverFromReward()
    fun startGuidedSpeakingFromReward()
    fun stopNativeAudio()
    fun stopUserAudio()
    fun checkAutoplayItem()
    fun textToSpeechInitializationComplete(availableVoiceNames: List<String>)
    fun toggleNativeAudio(slowMode: Boolean)
    fun toggleUserAudio()
    fun onNextPhraseTranslationClicked()
    fun onChatMessageFavoritesClicked(itemIndex: Int)
    fun onChatMessageGrammarClicked(itemIndex: Int)
    fun startFreeSpeakingFromStartScreen()
    fun checkFreeSpeakingTooltips()
    fun onTranslationRequested(itemIndex: Int)
    /**
     * Paired with onFreeSpeakingHintButtonUp, so pressing and releasing the hint button arrive as
     * separate calls.
     */
    fun onFreeSpeakingHintButtonDown()
    fun onFreeSpeakingHintButtonUp()
    fun requestGoalsDetails()
    fun openWatchVideo(watchVideoId: Int)
    fun saveChatUserAnswerMode(mode: ChatUserAnswerMode)
    fun saveMessagePlaybackSpeed(speed: ChatMessagePlaybackSpeed)
    fun reportIssue()
    fun requestStopPlayingAllRecordingsExcluding(excludingIndex: Int)
    fun requestBottomPanelsHidden(withAnimation: Boolean)
    fun requestContinueMessage()
    fun requestStopPlayingAllRecordings()
    fun requestPhraseButtonsState(enabled: Boolean)
    fun requestContinueChat()
    fun requestStopIntonationAudio()
    fun requestShowAudioOnlyChange()
    fun onUserAnswerGrammarClicked()
    fun onUserAnswerFavoritesClicked()
    fun startOverClicked()
    fun closeClicked()
    fun startUserAnswer()
    /**
     * Both the video path and the image path for the recorded answer arrive as plain strings.
     */
    fun userVideoRecorded(videoPath: String, imagePath: String)
    fun cancelUserAnswer()
    fun finishUserAnswer()
    fun notifyMessagePlaybackCompleted()
    fun sendUserAnswer()
}

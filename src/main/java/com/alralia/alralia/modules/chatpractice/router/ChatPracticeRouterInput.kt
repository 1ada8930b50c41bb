/*
 * Declares the navigation calls available to the chat-practice module. ChatPracticeRouter
 * implements them by starting an activity, showing a dialog, or finishing the chat activity.
 */
package com.alralia.alralia.modules.chatpractice.router

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem
import com.alralia.alralia.networking.model.practice.WordIndex

interface ChatPracticeRouterInput {
    fun openWatchVideo(watchVideoId: Int, showFavorites: Boolean)
    fun openFavoritesScreen(phraseId: Int, phraseText: String, translation: String, chatDifficulty: String, topicId: Int, speakerName: String)
    fun openIssueReportModal(chatId: Int, chatDifficulty: String)
    /**
     * The caller supplies the launcher, so the reward screen's result goes to whatever callback
     * was registered with it; the same holds for the other two reward calls.
     */
    fun openReadingChatRewardScreen(
        launcher: ActivityResultLauncher<Intent>,
        quality: Int,
        chatId: Int,
        challengeId: Int?,
        showGuidedSpeakingButton: Boolean)

    fun openGuidedSpeakingRewardScreen(
        launcher: ActivityResultLauncher<Intent>,
        score: Int,
        phrasesCount: Int,
        correctMeaning: Int,
        correctGrammar: Int)

    fun openFreeSpeakingRewardScreen (
        launcher: ActivityResultLauncher<Intent>,
        score: Int,
        goals: List<ChatGoalItem>,
        wordsSpoken: Int,
        nativeness: Int,
        level: String,
        available: Boolean)

    fun openGoalsDetailsModal(goals: List<ChatGoalItem>)
    fun openGrammarSuggestions(
        recognizedText: String,
        correctedText: String,
        mistakeIndices: List<WordIndex>,
        improvedIndices: List<WordIndex>)

    /**
     * Ends the chat screen itself instead of opening another one.
     */
    fun close()
}

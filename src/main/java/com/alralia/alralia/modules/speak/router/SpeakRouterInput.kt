/*
 * Declares the Speak module's navigation targets, one method per destination screen. SpeakRouter
 * implements them by launching activities, except the paywall, which goes through the host
 * activity.
 */
package com.alralia.alralia.modules.speak.router

import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.networking.model.streak.StreakProgress

interface SpeakRouterInput {
    fun openCourse(id: Int)
    fun openPaywall()
    fun openPhrasePack(packId: Int)
    fun openAchievement(achievement: AchievementItem)
    fun openStreakDayCompleted(streakProgress: StreakProgress)
    fun openProfile()
    fun openCourseList()
    fun openPhrasePackList()
    fun openFreeSpeakingList()
    fun openReadingChats()
    fun openChatPractice(chatId: Int, chatDifficulty: String, isFreeSpeaking: Boolean)
}

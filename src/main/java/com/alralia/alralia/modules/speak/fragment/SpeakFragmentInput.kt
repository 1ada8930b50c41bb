/*
 * Display operations for the speak screen: the order of practice sections, the item lists for four
 * sections, navigation to lists, items, the profile and the paywall, achievement and streak
 * notices, a loader toggle, and preloading of preview images by URL.
 */
package com.alralia.alralia.modules.speak.fragment

import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.speak.model.SpeakListItem
import com.alralia.alralia.modules.speak.model.SpeakPracticeType
import com.alralia.alralia.networking.model.streak.StreakProgress

interface SpeakFragmentInput {

    /**
     * The list's order is the order in which the sections should appear.
     */
    fun displaySectionsOrder(sectionPositions: List<SpeakPracticeType>)

    fun displayFreeSpeakingItems(items: List<SpeakListItem>)

    fun displayReadingChatItems(items: List<SpeakListItem>)

    fun displayCourseItems(items: List<SpeakListItem>)

    fun displayPronunciationItems(items: List<SpeakListItem>)

    fun displayCourseList()

    fun displayPhrasePackList()

    fun displayFreeSpeakingList()

    fun displayReadingChats()

    fun displayPaywall()

    fun displayCourse(id: Int)

    fun displayPhrasePack(packId: Int)

    /**
     * Free speaking and reading chats both open through this call, distinguished by
     * isFreeSpeaking.
     */
    fun displayChatPractice(
        chatId: Int,
        chatDifficulty: String,
        isFreeSpeaking: Boolean
    )

    fun displayProfile()

    fun displayAchievement(achievement: AchievementItem)

    fun displayStreakDayCompleted(streakProgress: StreakProgress)

    fun displayLoaderState(visible: Boolean)

    fun preloadPreviewImages(urls: List<String>)
}

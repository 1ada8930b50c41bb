/*
 * Lists the display requests the Speak module can make: loader state, image preloading, opening
 * screens and filling each section's items. SpeakPresenter implements each one by forwarding it to
 * the fragment.
 */
package com.alralia.alralia.modules.speak.presenter

import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.speak.model.SpeakListItem
import com.alralia.alralia.modules.speak.model.SpeakPracticeType
import com.alralia.alralia.networking.model.streak.StreakProgress

interface SpeakPresenterInput {
    fun preloadPreviewImages(urls: List<String>)
    fun presentLoaderState(visible: Boolean)
    fun presentCourse(id: Int)
    fun presentPaywall()
    fun presentPhrasePack(packId: Int)
    fun presentAchievement(achievement: AchievementItem)
    fun presentStreakDayCompleted(streakProgress: StreakProgress)
    fun presentProfile()
    fun presentCourseList()
    fun presentPhrasePackList()
    fun presentFreeSpeakingList()
    fun presentReadingChats()

    /**
     * One call sets the order of section types, and the other four supply the items for free
     * speaking, reading chats, courses and pronunciation.
     */
    fun presentSectionsOrder(sectionPositions: List<SpeakPracticeType>)
    fun presentFreeSpeakingItems(items: List<SpeakListItem>)
    fun presentReadingChatItems(items: List<SpeakListItem>)
    fun presentCourseItems(items: List<SpeakListItem>)
    fun presentPronunciationItems(items: List<SpeakListItem>)
    fun presentChatPractice(chatId: Int, chatDifficulty: String, isFreeSpeaking: Boolean)

}

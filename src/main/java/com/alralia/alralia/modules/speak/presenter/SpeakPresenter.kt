/*
 * Relays each presentation request one-to-one to the Speak fragment's matching display method and
 * adds no logic of its own. The fragment is held weakly, so every call first resolves the
 * reference, and once the fragment has been collected the call is silently dropped. Arguments pass
 * through unchanged, so any ordering or filtering of lists has to happen before these methods are
 * called.
 */
package com.alralia.alralia.modules.speak.presenter

import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.speak.fragment.SpeakFragmentInput
import com.alralia.alralia.modules.speak.model.SpeakListItem
import com.alralia.alralia.modules.speak.model.SpeakPracticeType
import com.alralia.alralia.networking.model.streak.StreakProgress
import java.lang.ref.WeakReference

/**
 * The weak reference keeps this presenter from holding the fragment alive, and only the garbage
 * collector clears it.
 */
class SpeakPresenter(private val fragment: WeakReference<SpeakFragmentInput>) :
    SpeakPresenterInput {

    override fun preloadPreviewImages(urls: List<String>) {
        // Preloading is only a request; if the fragment is gone, nothing is fetched and nothing
        // reports it.
        fragment.get()?.preloadPreviewImages(urls)
    }

    override fun presentLoaderState(visible: Boolean) {
        fragment.get()?.displayLoaderState(visible)
    }

    override fun presentCourse(id: Int) {
        fragment.get()?.displayCourse(id)
    }

    override fun presentPaywall() {
        fragment.get()?.displayPaywall()
    }

    override fun presentPhrasePack(packId: Int) {
        fragment.get()?.displayPhrasePack(packId)
    }

    override fun presentAchievement(achievement: AchievementItem) {
        fragment.get()?.displayAchievement(achievement)
    }

    override fun presentStreakDayCompleted(streakProgress: StreakProgress) {
        fragment.get()?.displayStreakDayCompleted(streakProgress)
    }

    override fun presentProfile() {
        fragment.get()?.displayProfile()
    }

    override fun presentCourseList() {
        fragment.get()?.displayCourseList()
    }

    override fun presentPhrasePackList() {
        fragment.get()?.displayPhrasePackList()
    }

    override fun presentFreeSpeakingList() {
        fragment.get()?.displayFreeSpeakingList()
    }

    override fun presentReadingChats() {
        fragment.get()?.displayReadingChats()
    }

    override fun presentSectionsOrder(sectionPositions: List<SpeakPracticeType>) {
        // An empty list is forwarded as is, so the fragment still gets the call, with no entries.
        fragment.get()?.displaySectionsOrder(sectionPositions)
    }

    override fun presentFreeSpeakingItems(items: List<SpeakListItem>) {
        fragment.get()?.displayFreeSpeakingItems(items)
    }

    override fun presentReadingChatItems(items: List<SpeakListItem>) {
        fragment.get()?.displayReadingChatItems(items)
    }

    override fun presentCourseItems(items: List<SpeakListItem>) {
        fragment.get()?.displayCourseItems(items)
    }

    override fun presentPronunciationItems(items: List<SpeakListItem>) {
        fragment.get()?.displayPronunciationItems(items)
    }

    override fun presentChatPractice(chatId: Int, chatDifficulty: String, isFreeSpeaking: Boolean) {
        // The three chat values are forwarded in the order they arrive, matching the fragment's
        // parameter order.
        fragment.get()?.displayChatPractice(chatId, chatDifficulty, isFreeSpeaking)
    }

}

/*
 * Handles the speak screen's events: each resume logs a view, reloads the section data and checks
 * for new achievements, while item taps are routed to the presenter, with locked items sent to the
 * paywall. Network calls run on Dispatchers.IO, and their results are handed to the presenter
 * inside withContext(Dispatchers.Main). Two fields carry state across resumes. initializationJob
 * lets a newer data load cancel an older one. isInitialized limits the loader and the section
 * order to loads that happen before the first successful one.
 */
package com.alralia.alralia.modules.speak.interactor

import com.alralia.alralia.modules.chatpractice.model.ChatGoalType
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.readingchats.networking.ReadingChatsNetworkingInput
import com.alralia.alralia.modules.speak.model.SpeakListItem
import com.alralia.alralia.modules.speak.model.SpeakPracticeType
import com.alralia.alralia.modules.speak.networking.SpeakNetworkingInput
import com.alralia.alralia.modules.speak.presenter.SpeakPresenterInput
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.localstorage.LocalStorageInput

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Because the class delegates CoroutineScope to MainScope(), a bare launch would run on the main
 * dispatcher, so each launch here names Dispatchers.IO itself.
 */
class SpeakInteractor(
    private val presenter: SpeakPresenterInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val speakNetworking: SpeakNetworkingInput,
    private val readingChatsNetworking: ReadingChatsNetworkingInput,
    private val localStorage: LocalStorageInput
) : SpeakInteractorInput, CoroutineScope by MainScope() {

    /**
     * Holds the most recent data load so that the next resume can cancel it before it delivers
     * stale lists.
     */
    private var initializationJob: Job? = null
    /**
     * Becomes true only after a load that returned data. It stays false after a failed load, so
     * the loader and the section order are tried again on the next resume.
     */
    private var isInitialized: Boolean = false

    /**
     * The data load and the achievements check are separate coroutines, so their results may reach
     * the presenter in either order.
     */
    override fun onResume() {
        mixpanelAnalytics.SPEAK_VIEW()
        updateSpeakData()
        checkNewAchievements()
    }

    override fun requestCourse(item: SpeakListItem) {
        presenter.presentCourse(item.id)
    }

    override fun requestFreeSpeaking(item: SpeakListItem) {
        if (item.available) {
            // Free speaking takes its difficulty from the stored selection, not from the item,
            // unlike requestReadingChat.
            val chatDifficulty = localStorage.getSelectedChatDifficulty().toString()
            presenter.presentChatPractice(
                chatId = item.id,
                chatDifficulty = chatDifficulty,
                isFreeSpeaking = true
            )
        } else {
            presenter.presentPaywall()
        }
    }

    override fun requestReadingChat(item: SpeakListItem) {
        // A reading chat uses the item's own level as its chat difficulty.
        if (item.available) {
            presenter.presentChatPractice(
                chatId = item.id,
                chatDifficulty = item.level,
                isFreeSpeaking = false
            )
        } else {
            presenter.presentPaywall()
        }
    }

    override fun requestPhrasePack(item: SpeakListItem) {
        if (item.available) {
            presenter.presentPhrasePack(item.id)
        } else {
            presenter.presentPaywall()
        }
    }

    override fun requestProfile() {
        presenter.presentProfile()
    }

    override fun requestCourseList() {
        presenter.presentCourseList()
    }

    override fun requestPhrasePackList() {
        presenter.presentPhrasePackList()
    }

    override fun requestFreeSpeakingList() {
        presenter.presentFreeSpeakingList()
    }

    override fun requestReadingChats() {
        presenter.presentReadingChats()
    }

    /**
     * Gathers group covers and every chat's first-frame preview into one list. A null response,
     * empty data or no non-null URLs means preloadPreviewImages is not called.
     */
    override fun requestPreviewImages() {
        launch(Dispatchers.IO) {
            val imagesUrls = mutableListOf<String>()
            readingChatsNetworking.getReadingChats()?.let { response ->
                if (response.data.isNotEmpty()) {
                    imagesUrls += response.data.mapNotNull { it.cover }
                    val allChats = response.data.flatMap { it.chats }
                    imagesUrls += allChats.mapNotNull { it.previewFirstFrame }
                }
            }
            if (imagesUrls.isNotEmpty()) {
                presenter.preloadPreviewImages(imagesUrls)
            }
        }
    }

    private fun updateSpeakData() {
        // Only loads before the first success show the loader; later refreshes replace the lists
        // without it.
        if (!isInitialized) presenter.presentLoaderState(true)
        // Cancelling the previous job stops it at its next suspension point, such as withContext,
        // so its older lists are not presented.
        initializationJob?.cancel()
        initializationJob = launch(Dispatchers.IO) {
            speakNetworking.getSpeakData(ChatGoalType.getSupportedTypes())
                ?.let { speakData ->

                    val freeSpeakingListItems = speakData.freeSpeaking.data
                        .mapIndexed { index, topic ->
                            SpeakListItem(
                                topic,
                                speakData.freeSpeaking.available,
                                index
                            )
                        }
                    val readingChatListItems = speakData.chats.map { SpeakListItem(it) }
                    val courseListItems = speakData.courses.map { SpeakListItem(it) }
                    val pronunciationListItems = speakData.pronunciation.map { SpeakListItem(it) }

                    withContext(Dispatchers.Main) {
                        if (!isInitialized) {
                            // Position entries that SpeakPracticeType.parse maps to null are
                            // dropped, so the order can contain fewer sections than the response
                            // lists.
                            val sectionPositions = speakData
                                .position
                                .mapNotNull(SpeakPracticeType::parse)
                            presenter.presentSectionsOrder(sectionPositions)
                        }
                        presenter.presentFreeSpeakingItems(freeSpeakingListItems)
                        presenter.presentReadingChatItems(readingChatListItems)
                        presenter.presentCourseItems(courseListItems)
                        presenter.presentPronunciationItems(pronunciationListItems)
                        // The loader is hidden only after all four lists have been presented.
                        presenter.presentLoaderState(false)
                    }

                    // This runs on the IO coroutine after the main-thread block finishes, so it is
                    // skipped if the job is cancelled during that block.
                    isInitialized = true

                } ?: withContext(Dispatchers.Main) { presenter.presentLoaderState(false) }
        }
    }

    /**
     * The streak notice, when present, is presented before the achievements. Each completed
     * achievement is presented and then logged with Source.EPISODE_INFO and its kind and level.
     */
    private fun checkNewAchievements() {
        launch(Dispatchers.IO) {
            speakNetworking.getAchievementsProgress()?.let { achievementsData ->
                val newAchievements = achievementsData.completed.map { AchievementItem(it) }
                withContext(Dispatchers.Main) {
                    achievementsData.currentStreak?.let {
                        presenter.presentStreakDayCompleted(streakProgress = it)
                    }
                    newAchievements.forEach { achievementItem ->
                        presenter.presentAchievement(achievementItem)
                        mixpanelAnalytics.ACHIEVEMENTS_VIEW_ACHIEVEMENT(
                            Source.EPISODE_INFO,
                            achievementItem.kind,
                            achievementItem.level
                        )
                    }
                }
            }
        }
    }

}

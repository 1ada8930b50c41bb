/*
 * Declares the display contract for the journey screen. Each member is a command to render a
 * state, scroll, open a destination or show a modal, and none returns a value, so data flows one
 * way into the implementing view. Callers pass ready-made values such as item lists, scroll
 * indices and section details, and the implementer decides how each one appears. Several
 * destinations accept a nullable unitId, so implementations must handle content that is opened
 * outside any unit.
 */
package com.alralia.alralia.modules.journey.fragment

import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.journey.model.JourneyItem
import com.alralia.alralia.modules.journey.model.JourneyNextSectionItem
import com.alralia.alralia.modules.journey.model.JourneyScrollButtonState
import com.alralia.alralia.modules.journey.model.NewJourneyItemFeedback
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.networking.model.streak.StreakProgress

interface JourneyFragmentInput {
    fun displayJourneyItems(items: List<JourneyItem>)
    fun displayNextSections(items: List<JourneyNextSectionItem>)
    /**
     * The smooth and instant variants share one signature, so a caller can use either one for the
     * same target index and isUnitItem flag.
     */
    fun displaySmoothScrollToPosition(index: Int, isUnitItem: Boolean)
    fun displayInstantScrollToPosition(index: Int, isUnitItem: Boolean)

    /**
     * The section arguments are non-nullable and come with every unit completion, even when
     * showSectionCompleted is false, so callers must supply values for them in both cases.
     */
    fun displayUnitCompleted(
        unitNumber: Int,
        showSectionCompleted: Boolean,
        sectionNumber: Int,
        sectionName: String,
        sectionImage: String,
        sectionLessons: Int
        )

    fun displayStreakDayCompleted(streakProgress: StreakProgress)
    fun displayEpisodeTips(episodeId: Int, unitId: Int?)

    fun displayEpisode(
        episodeId: Int, unitId: Int?, nonPauseMode: Boolean, useReadAndSpeakMode: Boolean,
        improveEpisodesPronunciation: Boolean)

    fun displayChatPractice(
        chatId: Int, chatDifficulty: String, isFreeSpeaking: Boolean)

    fun displayPronunciation(packId: Int, unitId: Int?)
    fun displayWordsToLearn(journeyItemId: Int)
    fun displayWatchVideo(videoId: Int, unitId: Int?)
    /**
     * The visible flag drives this loader both ways, whereas hideParentLoader below can only hide
     * and has no matching method to show.
     */
    fun displayLoaderState(visible: Boolean)

    fun displaySectionData(
        sectionNumber: Int,
        sectionName: String,
        withHapticFeedback: Boolean,
        withSectionName: Boolean
    )

    fun displaySectionsList()
    fun displaySectionsButton(currentSectionName: String)
    fun displayCurrentPosition()
    fun displayStreakButton(currentStreak: Int, streakActivated: Boolean)
    fun displayFavoritesList()
    fun displayHeader(isNewFlow: Boolean)

    fun displayNewJourneyItemTextFeedback(feedbackData: NewJourneyItemFeedback)

    fun displayPaywall()
    fun displayProfile(scrollToStreak: Boolean)
    fun displayDailyWordsWidgetModal()
    fun displayAchievement(achievement: AchievementItem)
    fun displayFiveStarRateModal()
    fun displayScrollButton(buttonState: JourneyScrollButtonState)

    fun displayFeedbackModal(dialogKind: FeedbackDialogKind, episodeId: Int, courseId: Int)
    fun hideParentLoader()
    fun displayJourneyFlowNotification(type: JourneyItem.Type)

    fun preloadPreviewImages(imageUrls: List<String>)
    fun notifyFirstLoadCompleted()

    fun displayLockedJourneyContentHint()
    fun displayFutureJourneyContentHint()

    fun displayWordsPractice(journeyItemId: Int, journeyWordsType: String)
}

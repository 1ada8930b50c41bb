package com.alralia.alralia.modules.journey.presenter

import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.journey.model.JourneyItem
import com.alralia.alralia.modules.journey.model.JourneyNextSectionItem
import com.alralia.alralia.modules.journey.model.JourneyScrollButtonState
import com.alralia.alralia.modules.journey.model.NewJourneyItemFeedback
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.networking.model.streak.StreakProgress

/**
 * Presentation calls made by the journey logic. An implementation may drop any call when its view
 * is gone, so callers should not depend on delivery.
 */
interface JourneyPresenterInput {
    /**
     * Shows paywall screen
     */
    fun presentPaywall()

    /**
     * Displays all Journey items
     * @param items List of JourneyItems
     */
    fun presentJourneyItems(items: List<JourneyItem>)

    /**
     * Displays information about next sections
     */
    fun presentNextSections(items: List<JourneyNextSectionItem>)

    /**
     * Scrolls to the current position in the journey
     */
    fun presentCurrentPosition()

    /**
     * Displays dialog screen, that a day streak is completed
     */
    fun presentStreakDayCompleted(streakProgress: StreakProgress)

    /**
     * Shows favorites list
     */
    fun presentFavoritesList()

    /**
     * Notifies that the first load is completed
     */
    fun notifyFirstLoadCompleted()

    /**
     * Shows profile
     */
    fun presentProfile(scrollToStreak: Boolean)

    /**
     * Shows word list page screen
     */
    fun presentWordsToLearn(journeyItemId: Int)

    /**
     * Shows word practise page screen
     */
    fun presentWordsPractice(journeyItemId: Int, journeyWordsType: String)

    /**
     * Presents daily words widget modal
     */
    fun presentDailyWordsWidgetModal()

    /**
     * Displays the button for switching to the sections page
     */
    fun presentSectionsButton(currentSectionName: String)

    /**
     * Shows all sections page
     */
    fun presentSectionsList()

    /**
     * Presents pronunciation screen
     */
    fun presentPronunciation(packId: Int, unitId: Int?)

    /**
     * Presents episode screen
     */
    fun presentEpisode(episodeId: Int, unitId: Int?, nonPauseMode: Boolean, useReadAndSpeakMode: Boolean, improveEpisodesPronunciation: Boolean)

    /**
     * Presents episode tips screen
     */
    fun presentEpisodeTips(episodeId: Int, unitId: Int?)

    /**
     * Presents watch video screen
     */
    fun presentWatchVideo(videoId: Int, unitId: Int?)

    /**
     * Presents chat practice screen
     */
    fun presentChatPractice(chatId: Int, chatDifficulty: String, isFreeSpeaking: Boolean)

    /**
     * Switches loader view state
     * @param visible True, if loader is visible
     */
    fun presentLoaderState(visible: Boolean)

    /**
     * Preloads preview images
     */
    fun preloadPreviewImages(imageUrls: List<String>)

    /**
     * Hides parent loader
     */
    fun hideParentLoader()

    /**
     * Shows modal to rate the app with 5 stars
     */
    fun presentFiveStarRateModal()

    /**
     * Shows modal to enter feedback
     */
    fun presentFeedbackModal(dialogKind: FeedbackDialogKind, episodeId: Int, courseId: Int)

    /**
     * Shows new flow modal to enter text feedback about a journey item
     */
    fun presentNewJourneyItemTextFeedback(feedbackData: NewJourneyItemFeedback)

    /**
     * Displays journey status notification
     */
    fun presentJourneyFlowNotification(type: JourneyItem.Type)

    /**
     * Displays streak button in header
     */
    fun presentStreakButton(currentStreak: Int, streakActivated: Boolean)

    /**
     * Displays journey header
     */
    fun presentHeader(isNewFlow: Boolean)

    /**
     * Displays marker and section title header
     */
    fun presentSectionData(sectionNumber: Int, sectionName: String, withHapticFeedback: Boolean, withSectionName: Boolean)

    /**
     * Scrolls to index with animation. isUnitItem is forwarded to the view as is.
     */
    fun presentSmoothScrollToPosition(index: Int, isUnitItem: Boolean)

    /**
     * Same arguments as the smooth variant, but the view jumps to index without animation.
     */
    fun presentInstantScrollToPosition(index: Int, isUnitItem: Boolean)

    /**
     * Displays button for quick relocation
     */
    fun presentScrollButton(buttonState: JourneyScrollButtonState)

    /**
     * Shows that a unit is complete. The section arguments are always passed, even when
     * showSectionCompleted is false.
     */
    fun presentUnitCompleted(unitNumber: Int, showSectionCompleted: Boolean, sectionNumber: Int, sectionName: String, sectionImage: String, sectionLessons: Int)
    /**
     * Shows a single achievement item.
     */
    fun presentAchievement(achievement: AchievementItem)

    /**
     * Shows the hint for journey content that lies ahead of the current position.
     */
    fun presentFutureJourneyContentHint()
    /**
     * Shows the hint for journey content that is locked.
     */
    fun presentLockedJourneyContentHint()
}

/*
 * Forwards every presenter call to the journey fragment's matching method and does nothing else.
 * Each method reads the fragment through a weak reference at call time. Once the fragment has been
 * garbage-collected, the call does nothing, and nothing is queued or retried. Arguments pass
 * through unchanged and in the same order, so the fragment receives exactly what the caller
 * computed.
 */
package com.alralia.alralia.modules.journey.presenter

import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.journey.fragment.JourneyFragmentInput
import com.alralia.alralia.modules.journey.model.JourneyItem
import com.alralia.alralia.modules.journey.model.JourneyNextSectionItem
import com.alralia.alralia.modules.journey.model.JourneyScrollButtonState
import com.alralia.alralia.modules.journey.model.NewJourneyItemFeedback
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.networking.model.streak.StreakProgress
import java.lang.ref.WeakReference

/**
 * Holds the fragment only weakly, so this presenter never keeps the view alive. Something else
 * must hold the fragment strongly for these calls to take effect.
 */
class JourneyPresenter(private val fragment: WeakReference<JourneyFragmentInput>) :
    JourneyPresenterInput {

    /**
     * Calls get() afresh instead of caching the fragment. If the fragment is collected between two
     * calls, only the later call is silently dropped.
     */
    override fun presentPaywall() {
        fragment.get()?.displayPaywall()
    }

    override fun presentJourneyItems(items: List<JourneyItem>) {
        fragment.get()?.displayJourneyItems(items)
    }

    override fun presentNextSections(items: List<JourneyNextSectionItem>) {
        fragment.get()?.displayNextSections(items)
    }

    override fun presentCurrentPosition() {
        fragment.get()?.displayCurrentPosition()
    }

    override fun presentStreakDayCompleted(streakProgress: StreakProgress) {
        fragment.get()?.displayStreakDayCompleted(streakProgress)
    }

    override fun presentFavoritesList() {
        fragment.get()?.displayFavoritesList()
    }

    /**
     * Keeps the same name on the fragment side and records no state here, so calling it twice
     * forwards twice.
     */
    override fun notifyFirstLoadCompleted() {
        fragment.get()?.notifyFirstLoadCompleted()
    }

    override fun presentProfile(scrollToStreak: Boolean) {
        fragment.get()?.displayProfile(scrollToStreak)
    }

    override fun presentWordsToLearn(journeyItemId: Int) {
        fragment.get()?.displayWordsToLearn(journeyItemId)
    }

    /**
     * journeyWordsType is forwarded as a raw string without any check.
     */
    override fun presentWordsPractice(journeyItemId: Int, journeyWordsType: String) {
        fragment.get()?.displayWordsPractice(journeyItemId, journeyWordsType)
    }

    override fun presentDailyWordsWidgetModal() {
        fragment.get()?.displayDailyWordsWidgetModal()
    }

    override fun presentSectionsButton(currentSectionName: String) {
        fragment.get()?.displaySectionsButton(currentSectionName)
    }

    override fun presentSectionsList() {
        fragment.get()?.displaySectionsList()
    }

    override fun presentPronunciation(packId: Int, unitId: Int?) {
        fragment.get()?.displayPronunciation(packId, unitId)
    }

    /**
     * All five values are forwarded by position. Because the three Booleans sit side by side,
     * reordering them in one signature would still compile but swap the flags.
     */
    override fun presentEpisode(
        episodeId: Int,
        unitId: Int?,
        nonPauseMode: Boolean,
        useReadAndSpeakMode: Boolean,
        improveEpisodesPronunciation: Boolean
    ) {
        fragment.get()?.displayEpisode(
            episodeId,
            unitId,
            nonPauseMode,
            useReadAndSpeakMode,
            improveEpisodesPronunciation
        )
    }

    override fun presentEpisodeTips(episodeId: Int, unitId: Int?) {
        fragment.get()?.displayEpisodeTips(episodeId, unitId)
    }

    override fun presentWatchVideo(videoId: Int, unitId: Int?) {
        fragment.get()?.displayWatchVideo(videoId, unitId)
    }

    override fun presentChatPractice(chatId: Int, chatDifficulty: String, isFreeSpeaking: Boolean) {
        fragment.get()?.displayChatPractice(chatId, chatDifficulty, isFreeSpeaking)
    }

    override fun presentLoaderState(visible: Boolean) {
        fragment.get()?.displayLoaderState(visible)
    }

    override fun preloadPreviewImages(imageUrls: List<String>) {
        fragment.get()?.preloadPreviewImages(imageUrls)
    }

    override fun hideParentLoader() {
        fragment.get()?.hideParentLoader()
    }

    override fun presentFiveStarRateModal() {
        fragment.get()?.displayFiveStarRateModal()
    }

    override fun presentFeedbackModal(dialogKind: FeedbackDialogKind, episodeId: Int, courseId: Int) {
        fragment.get()?.displayFeedbackModal(dialogKind, episodeId, courseId)
    }

    override fun presentNewJourneyItemTextFeedback(feedbackData: NewJourneyItemFeedback) {
        fragment.get()?.displayNewJourneyItemTextFeedback(feedbackData)
    }

    override fun presentJourneyFlowNotification(type: JourneyItem.Type) {
        fragment.get()?.displayJourneyFlowNotification(type)
    }

    override fun presentStreakButton(currentStreak: Int, streakActivated: Boolean) {
        fragment.get()?.displayStreakButton(currentStreak, streakActivated)
    }

    override fun presentHeader(isNewFlow: Boolean) {
        fragment.get()?.displayHeader(isNewFlow)
    }

    override fun presentSectionData(sectionNumber: Int, sectionName: String, withHapticFeedback: Boolean, withSectionName: Boolean) {
        fragment.get()?.displaySectionData(sectionNumber, sectionName, withHapticFeedback, withSectionName)
    }

    /**
     * Smooth and instant scrolling take the same two arguments and differ only in which fragment
     * method receives them.
     */
    override fun presentSmoothScrollToPosition(index: Int, isUnitItem: Boolean) {
        fragment.get()?.displaySmoothScrollToPosition(index, isUnitItem)
    }

    override fun presentInstantScrollToPosition(index: Int, isUnitItem: Boolean) {
        fragment.get()?.displayInstantScrollToPosition(index, isUnitItem)
    }

    override fun presentScrollButton(buttonState: JourneyScrollButtonState) {
        fragment.get()?.displayScrollButton(buttonState)
    }

    /**
     * sectionName and sectionImage are both Strings, so swapping them in either signature would
     * still compile. The six arguments must stay in matching order on both sides.
     */
    override fun presentUnitCompleted(unitNumber: Int, showSectionCompleted: Boolean, sectionNumber: Int, sectionName: String, sectionImage: String, sectionLessons: Int) {
        fragment.get()?.displayUnitCompleted(unitNumber, showSectionCompleted, sectionNumber, sectionName, sectionImage, sectionLessons)
    }

    override fun presentAchievement(achievement: AchievementItem) {
        fragment.get()?.displayAchievement(achievement)
    }

    override fun presentFutureJourneyContentHint() {
        fragment.get()?.displayFutureJourneyContentHint()
    }

    /**
     * Like every method here, this returns nothing and gives no sign of whether the fragment was
     * present, so callers cannot tell if the hint was shown.
     */
    override fun presentLockedJourneyContentHint() {
        fragment.get()?.displayLockedJourneyContentHint()
    }
}

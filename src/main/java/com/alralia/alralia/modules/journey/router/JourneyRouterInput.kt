/*
 * Defines the navigation contract the journey screen calls and JourneyRouter implements. Methods
 * that take an ActivityResultLauncher open screens whose result returns to the caller. The others
 * show dialogs, start screens without a result, or forward notices to the host activity. Callers
 * can be given another implementation without touching the screen logic.
 */
package com.alralia.alralia.modules.journey.router

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.journey.model.NewJourneyItemFeedback
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.networking.model.streak.StreakProgress

interface JourneyRouterInput {
    fun openPaywall()
    /**
     * The three booleans are positional and the same type, so a caller that swaps their order
     * still compiles but sends the wrong modes.
     */
    fun openEpisode(
        launcher: ActivityResultLauncher<Intent>,
        episodeId: Int,
        unitId: Int?,
        nonPauseMode: Boolean,
        useReadAndSpeakMode: Boolean,
        improveEpisodesPronunciation: Boolean
    )
    fun openEpisodeTips(launcher: ActivityResultLauncher<Intent>, episodeId: Int, unitId: Int?)
    fun openWatchVideo(launcher: ActivityResultLauncher<Intent>, videoId: Int, unitId: Int?)
    fun openChatPractice(
        launcher: ActivityResultLauncher<Intent>,
        chatId: Int,
        chatDifficulty: String,
        isFreeSpeaking: Boolean
    )
    fun openWordsToLearn(launcher: ActivityResultLauncher<Intent>, journeyItemId: Int)
    fun openWordsPractice(
        launcher: ActivityResultLauncher<Intent>,
        journeyItemId: Int,
        journeyWordsType: String
    )
    /**
     * From here to openDailyWordsWidgetModal, no method takes a launcher, so none of them can
     * return a result to the caller.
     */
    fun openFiveStarRateModal()
    fun openFeedbackModal(
        dialogKind: FeedbackDialogKind,
        episodeId: Int,
        courseId: Int
    )
    fun openNewJourneyItemTextFeedback(feedbackData: NewJourneyItemFeedback)
    fun openUnitCompleted(
        unitNumber: Int,
        showSectionCompleted: Boolean,
        sectionNumber: Int,
        sectionName: String,
        sectionImage: String,
        sectionLessons: Int
    )
    fun openAchievement(achievement: AchievementItem)
    fun openStreakDayCompleted(streakProgress: StreakProgress)
    fun openFutureJourneyContentHint()
    fun openLockedJourneyContentHint()
    fun openFavoritesList()
    /**
     * These two only notify the host activity and open no screen.
     */
    fun notifyFirstLoadCompleted()
    fun hideParentLoader()
    fun openProfile(scrollToStreak: Boolean)
    fun openDailyWordsWidgetModal()
    fun openSectionsList(launcher: ActivityResultLauncher<Intent>)
    /**
     * Like the other launcher methods, its result reaches the caller through the supplied
     * launcher. unitId may be null.
     */
    fun openPronunciation(launcher: ActivityResultLauncher<Intent>, packId: Int, unitId: Int?)
}

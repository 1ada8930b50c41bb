/*
 * Declares what the episode screen's logic can ask the presenter to show, from the step buttons to
 * the target screens, streaks, achievements and feedback.
 */
package com.alralia.alralia.modules.episodeinfo.presenter

import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.networking.model.episodeinfo.EpisodeInfoData
import com.alralia.alralia.networking.model.streak.StreakProgress
import com.alralia.alralia.services.analytics.mixpanel.model.Source

interface EpisodeInfoPresenterInput {
    /**
     * Builds the step buttons from the episode's current progress and shows them.
     */
    fun presentButtons(episode: EpisodeInfoData)
    fun presentPractice(episodeId: Int, source: Source)
    fun presentTips(episodeId: Int)
    fun presentOscar(episodeId: Int)
    fun presentLoader()
    fun presentReview(episode: EpisodeInfoData)
    fun presentPronunciation(episodeId: Int)
    fun presentAchievement(item: AchievementItem)
    fun presentFeedbackModal(dialogKind: FeedbackDialogKind, episodeId: Int, courseId: Int)
    /**
     * Asks the screen to close itself.
     */
    fun closeActivity()
    fun presentStreakDayCompleted(streakProgress: StreakProgress)
}

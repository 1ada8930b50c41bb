/*
 * Lists the navigation actions the episode screen can take: opening practice in either mode, tips,
 * review, pronunciation, achievement and streak screens, showing the feedback dialog, or closing.
 */
package com.alralia.alralia.modules.episodeinfo.router

import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.networking.model.episodeinfo.EpisodeInfoData
import com.alralia.alralia.networking.model.streak.StreakProgress
import com.alralia.alralia.services.analytics.mixpanel.model.Source

interface EpisodeInfoRouterInput {
    fun openPractice(episodeId: Int, source: Source)
    fun openTips(episodeId: Int)
    fun openOscar(episodeId: Int)
    fun openReview(episode: EpisodeInfoData)
    /**
     * Closes the episode screen itself.
     */
    fun close()
    fun openPronunciation(episodeId: Int)
    fun openAchievement(item: AchievementItem)
    fun openFeedbackModal(dialogKind: FeedbackDialogKind, episodeId: Int, courseId: Int)
    fun openStreakDayCompleted(streakProgress: StreakProgress)
}

/*
 * Declares what the episode info interactor can ask of its view. It can render the title and item
 * list and open the practice, tips, pronunciation, Oscar, review, achievement, feedback or streak
 * screens. It can also show the loading overlay or close the screen. The activity handles the
 * navigation calls by delegating them to its router.
 */
package com.alralia.alralia.modules.episodeinfo.activity

import com.alralia.alralia.modules.episodeinfo.model.EpisodeInfoItem
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.networking.model.episodeinfo.EpisodeInfoData
import com.alralia.alralia.networking.model.streak.StreakProgress
import com.alralia.alralia.services.analytics.mixpanel.model.Source

interface EpisodeInfoActivityInput {

    // Interactor
    fun displayButtons(title: String, list: List<EpisodeInfoItem>)
    fun displayPractice(episodeId: Int, source: Source)
    fun displayTips(episodeId: Int)
    fun displayPronunciation(episodeId: Int)
    fun displayOscar(episodeId: Int)
    fun displayReview(episode: EpisodeInfoData)
    fun displayAchievement(item: AchievementItem)
    fun displayFeedbackModal(dialogKind: FeedbackDialogKind, episodeId: Int, courseId: Int)
    fun displayStreakDayCompleted(streakProgress: StreakProgress)

    // Service
    fun displayLoader()
    fun closeActivity()
}

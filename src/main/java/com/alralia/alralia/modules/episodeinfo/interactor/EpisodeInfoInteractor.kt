/*
 * Drives the episode info screen. Each resume loads the episode off the main thread, logs an
 * opened event and has the presenter show the buttons, or closes the screen when no data comes
 * back. It also shows the current streak and completed achievements, and a course feedback modal
 * once per user and course after the course is passed. The loaded episode is shared state that the
 * navigation handlers read. Work runs in MainScope, with network calls on IO and presenter calls
 * back on Main.
 */
package com.alralia.alralia.modules.episodeinfo.interactor

import com.alralia.alralia.modules.episodeinfo.networking.EpisodeInfoNetworkingInput
import com.alralia.alralia.modules.episodeinfo.presenter.EpisodeInfoPresenterInput
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.networking.model.episodeinfo.EpisodeInfoData
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.localstorage.LocalStorageInput
import com.alralia.alralia.services.user.User
import com.alralia.alralia.services.user.UserInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EpisodeInfoInteractor(
    internal val presenter: EpisodeInfoPresenterInput,
    private val networking: EpisodeInfoNetworkingInput,
    internal val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val localStorage: LocalStorageInput,
    private val episodeId: Int,
    private var source: Source) : EpisodeInfoInteractorInput, CoroutineScope by MainScope() {

    internal var episode: EpisodeInfoData? = null
    private val user: UserInput = User()
    private var initializationJob: Job? = null

    override fun onResume() {
        initialize()
        checkNewAchievements()
        checkUserFeedbackNeeded()
    }

    private fun initialize() {
        // Cancelling the earlier load stops repeated resumes from running overlapping requests
        // that would each present buttons.
        initializationJob?.cancel()
        initializationJob = launch(Dispatchers.IO) {
            val result = networking.getEpisodeInfo(episodeId)
            // A null result means nothing was loaded, so the screen closes instead of staying
            // empty.
            result?.let {
                episode = it
                //analytics
                mixpanelAnalytics.EPISODE_INFO_OPENED(it.courseTitle, it.name, source)
                withContext(Dispatchers.Main) {
                    presenter.presentButtons(episode!!)
                }
            } ?: run {
                withContext(Dispatchers.Main) { requestCloseActivity() }
            }
        }
    }

    override fun requestCloseActivity() {
        presenter.closeActivity()
    }

    override fun onPracticeRequested() {
        // The next-episode source is kept so that practice is still credited to the feed button;
        // any other origin is reported as this screen.
        val newSource = when (source) {
            Source.FEED_NEXT_EPISODE_BUTTON -> Source.FEED_NEXT_EPISODE_BUTTON
            else -> Source.EPISODE_INFO
        }
        presenter.presentPractice(episode!!.id, newSource)
    }

    override fun onOscarRequested() {
        episode?.let { presenter.presentOscar(it.id) }
    }

    override fun onTipsRequested() {
        episode?.let { presenter.presentTips(it.id) }
    }

    override fun onPronunciationRequested()  {
        episode?.let { presenter.presentPronunciation(it.id) }
    }

    override fun onRecordingRequested()  {
        episode?.let { presenter.presentReview(it) }
    }

    private fun checkNewAchievements() {
        launch(Dispatchers.IO) {
            // Completed items are paired with the raw progress data so the streak can be read next
            // to them.
            val achievements = networking.getAchievementsProgress()?.let { data ->
                data.completed.map { AchievementItem(it) } to data
            }

            achievements?.let { (list,  data) ->
                withContext(Dispatchers.Main) {
                    // The streak is presented before the achievements, and only when the data has
                    // one.
                    data.currentStreak?.let { presenter.presentStreakDayCompleted(it) }
                    list.forEach { achievementItem ->
                        presenter.presentAchievement(achievementItem)
                        //analytics
                        mixpanelAnalytics.ACHIEVEMENTS_VIEW_ACHIEVEMENT(Source.EPISODE_INFO, achievementItem.kind, achievementItem.level)
                    }
                }
            }
        }
    }

    private fun checkUserFeedbackNeeded() {
        // This runs synchronously on resume, so it sees only an episode stored by an earlier load;
        // on the first resume episode is still null and nothing happens.
        if (episode != null) {
            val feedbackAlreadyShown = localStorage.getCourseUserFeedbackShown(user.id, episode!!.courseId.toString())
            if (!feedbackAlreadyShown) {
                launch(Dispatchers.IO) {
                    val testResult = networking.checkCourseIsCompleted(episode!!.courseId)
                    // The flag is stored before the modal is presented, so the modal appears at
                    // most once per user and course, keyed by the course id as a string.
                    if (testResult?.coursePassed == true) {
                        localStorage.setCourseUserFeedbackShown(user.id, episode!!.courseId.toString(), true)

                        withContext(Dispatchers.Main) {
                            presenter.presentFeedbackModal(FeedbackDialogKind.FEEDBACK_COURSE, episode!!.id, episode!!.courseId)
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val TAG = "EpisodeInfoInteractor"
    }
}

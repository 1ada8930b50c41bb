/*
 * Assembles the reward screen by building the router, presenter and interactor. It fills the
 * interactor from the launching intent's extras and from app-wide services, then hands the
 * interactor and router to the activity. The router and presenter hold the activity weakly, so
 * this wiring does not keep it alive. Because the intent and application are read here, configure
 * must be called once the activity has both.
 */
package com.alralia.alralia.modules.reward

import com.alralia.alralia.Application
import com.alralia.alralia.modules.reward.activity.RewardActivity
import com.alralia.alralia.modules.reward.interactor.RewardInteractor
import com.alralia.alralia.modules.reward.presenter.RewardPresenter
import com.alralia.alralia.modules.reward.router.RewardRouter

import java.lang.ref.WeakReference

object RewardConfigurator {

    fun configure(activity: RewardActivity) {
        val router = RewardRouter(WeakReference(activity))
        val presenter = RewardPresenter(WeakReference(activity))
        // Both casts assume the running application is the app's Application subclass; any other
        // class throws ClassCastException.
        val interactor = RewardInteractor(
            presenter = presenter,
            mixpanelAnalytics = (activity.application as Application).mixpanelAnalytics,
            quality = activity.getQuality(),
            pronunciationScore = activity.getPronunciationScore(),
            smoothness = activity.getSmoothness(),
            intonation = activity.getIntonation(),
            episodesCount = activity.getEpisodesCount(),
            finishedEpisodesCount = activity.getFinishedEpisodesCount(),
            isOscarMode = activity.getIsOscarMode(),
            improveEpisodesPronunciation = activity.getImproveEpisodesPronunciation(),
            episodeId = activity.getEpisodeId(),
            episodeName = activity.getEpisodeName(),
            courseTitle = activity.getCourseTitle(),
            proxy = (activity.application as Application).proxy
        )
        activity.configure(interactor, router)
    }

    /**
     * Missing extras fall back to defaults: 0 for numbers, false for oscar mode, true for
     * improving pronunciation and an empty string for names, so a bare intent still configures.
     */
    private fun RewardActivity.getQuality() = intent.getIntExtra("QUALITY_EXTRA", 0)
    private fun RewardActivity.getPronunciationScore() = intent.getIntExtra("PRONUNCIATION_SCORE_EXTRA", 0)
    private fun RewardActivity.getSmoothness() = intent.getIntExtra("SMOOTHNESS_EXTRA", 0)
    private fun RewardActivity.getIntonation() = intent.getIntExtra("INTONATION_EXTRA", 0)
    private fun RewardActivity.getFinishedEpisodesCount() = intent.getIntExtra("FINISHED_EPISODES_COUNT_EXTRA", 0)
    private fun RewardActivity.getEpisodesCount() = intent.getIntExtra("EPISODES_COUNT_EXTRA", 0)
    private fun RewardActivity.getIsOscarMode() = intent.getBooleanExtra("IS_OSCAR_MODE_EXTRA", false)
    /**
     * This flag alone defaults to true when absent.
     */
    private fun RewardActivity.getImproveEpisodesPronunciation() = intent.getBooleanExtra("IMPROVE_EPISODES_PRONUNCIATION_EXTRA", true)
    private fun RewardActivity.getEpisodeId() = intent.getIntExtra("EPISODE_ID_EXTRA", 0)
    private fun RewardActivity.getEpisodeName() = intent.getStringExtra("EPISODE_NAME_EXTRA") ?: ""
    private fun RewardActivity.getCourseTitle() = intent.getStringExtra("COURSE_TITLE_EXTRA") ?: ""
}

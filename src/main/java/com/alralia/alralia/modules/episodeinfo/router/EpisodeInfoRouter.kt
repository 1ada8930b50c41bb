/*
 * Starts the screens reachable from the episode screen by putting the episode id and source into
 * intent extras, or shows the feedback dialog. It holds the concrete activity weakly because it
 * needs the activity's context, fragment manager and finish. Each target screen must read the same
 * extra keys that are written here.
 */
package com.alralia.alralia.modules.episodeinfo.router

import android.content.Intent
import com.alralia.alralia.modules.achievementaward.activity.AchievementAwardActivity
import com.alralia.alralia.modules.episodeinfo.activity.EpisodeInfoActivity
import com.alralia.alralia.modules.feedback.fragment.FeedbackFragment
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.practice.activity.PracticeActivity
import com.alralia.alralia.modules.pronunciation.activity.PronunciationActivity
import com.alralia.alralia.modules.review.activity.ReviewActivity
import com.alralia.alralia.modules.streakdaycompleted.activity.StreakDayCompletedActivity
import com.alralia.alralia.modules.tips.activity.TipsActivity
import com.alralia.alralia.modules.tips.model.TipsSource
import com.alralia.alralia.networking.model.episodeinfo.EpisodeInfoData
import com.alralia.alralia.networking.model.streak.StreakProgress
import com.alralia.alralia.services.analytics.mixpanel.model.EpisodeMode
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import java.lang.ref.WeakReference

class EpisodeInfoRouter(
    private val activity: WeakReference<EpisodeInfoActivity>,
) : EpisodeInfoRouterInput {

    override fun openPractice(episodeId: Int, source: Source) {
        val intent = Intent(activity.get(), PracticeActivity::class.java)

        intent.putExtra("EPISODE_ID_EXTRA", episodeId)
        // Both openPractice and openOscar open PracticeActivity. This flag is false here and true
        // in openOscar, and that flag is what tells the two apart.
        intent.putExtra("NON_PAUSE_MODE_EXTRA", false)
        // The caller's source is passed through here, while the other openers set it to
        // EPISODE_INFO.
        intent.putExtra("ACTIVITY_SOURCE_EXTRA", source)

        activity.get()?.startActivity(intent)
    }

    override fun openTips(episodeId: Int) {
        // Returns early when the screen has been released, before any intent is built.
        activity.get() ?: return

        val intent = Intent(activity.get(), TipsActivity::class.java)

        intent.putExtra("EPISODE_ID_EXTRA", episodeId)
        intent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.EPISODE_INFO)
        intent.putExtra("TIPS_SOURCE_EXTRA", TipsSource.EPISODE_TIPS)

        activity.get()?.startActivity(intent)
    }

    override fun openOscar(episodeId: Int) {
        val intent = Intent(activity.get(), PracticeActivity::class.java)

        intent.putExtra("EPISODE_ID_EXTRA", episodeId)
        intent.putExtra("NON_PAUSE_MODE_EXTRA", true)
        intent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.EPISODE_INFO)

        activity.get()?.startActivity(intent)
    }

    override fun openReview(episode: EpisodeInfoData) {
        val intent = Intent(activity.get(), ReviewActivity::class.java)

        // The whole episode object goes in as an extra. These keys are lowercase, unlike those of
        // the other openers, so the review screen must read these exact names.
        intent.putExtra("episode", episode)
        intent.putExtra("source", Source.EPISODE_INFO)
        intent.putExtra("episodeMode", EpisodeMode.UNKNOWN)

        activity.get()?.startActivity(intent)
    }

    override fun close() {
        // Finishing the activity takes the user back to the screen below it in the back stack.
        activity.get()?.finish()
    }

    override fun openPronunciation(episodeId: Int) {
        val intent = Intent(activity.get(), PronunciationActivity::class.java)
        intent.putExtra("EPISODE_ID_EXTRA", episodeId)
        intent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.EPISODE_INFO)
        activity.get()?.startActivity(intent)
    }

    override fun openAchievement(item: AchievementItem) {
        activity.get()?.let {
            val intent = Intent(it, AchievementAwardActivity::class.java)
            intent.putExtra("ACHIEVEMENT_ITEM_EXTRA", item)
            // Always marks the award as new.
            intent.putExtra("IS_NEW_ACHIEVEMENT_EXTRA", true)
            it.startActivity(intent)
        }
    }

    override fun openStreakDayCompleted(streakProgress: StreakProgress) {
        activity.get()?.let {
            val intent = Intent(it, StreakDayCompletedActivity::class.java)
            intent.putExtra("STREAK_PROGRESS_EXTRA", streakProgress)
            it.startActivity(intent)
        }
    }

    override fun openFeedbackModal(dialogKind: FeedbackDialogKind, episodeId: Int, courseId: Int) {
        activity.get()?.let {
            // Shown as a dialog fragment through the activity's support fragment manager, under
            // the tag FeedbackFragment, so the fragment can be found again by that tag.
            FeedbackFragment.newInstance(dialogKind, episodeId, courseId)
                .show(it.supportFragmentManager, "FeedbackFragment")
        }
    }
}

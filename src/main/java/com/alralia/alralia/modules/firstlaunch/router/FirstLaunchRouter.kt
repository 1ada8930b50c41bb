/*
 * Starts the three screens that can follow the first-launch flow: the tips screen, the vocabulary
 * test, and the estimated results screen. Each screen gets its options as string-keyed intent
 * extras. The router holds the first-launch activity only through a weak reference, so each method
 * first resolves it and quietly does nothing once it is gone. Tips and the vocabulary test are
 * started through a launcher the caller supplies, so the caller gets their result back. Estimated
 * results is started directly and closes the first-launch screen.
 */
package com.alralia.alralia.modules.firstlaunch.router

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.alralia.alralia.modules.estimatedresults.activity.EstimatedResultsActivity
import com.alralia.alralia.modules.firstlaunch.activity.FirstLaunchActivity
import com.alralia.alralia.modules.firstlaunch.model.PracticeGoal
import com.alralia.alralia.modules.tips.activity.TipsActivity
import com.alralia.alralia.modules.tips.model.TipsSource
import com.alralia.alralia.modules.vocabularytest.activity.VocabularyTestActivity
import com.alralia.alralia.networking.model.episodetips.TipsData
import com.alralia.alralia.networking.model.tips.TipData
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import java.lang.ref.WeakReference

class FirstLaunchRouter(
    private val activity: WeakReference<FirstLaunchActivity>
) : FirstLaunchRouterInput {

    override fun openTips(
        launcher: ActivityResultLauncher<Intent>,
        tips: List<TipData>
    ) {
        // When the activity has been collected, nothing is launched and no error is raised, so the
        // caller's launcher never delivers a result.
        val activity = activity.get() ?: return

        val intent = Intent(activity, TipsActivity::class.java).apply {
            // Only the tips list is filled in; the first and third TipsData fields are passed as
            // null.
            putExtra("TIPS_DATA_EXTRA", TipsData(null, tips, null))
            putExtra("ACTIVITY_SOURCE_EXTRA", Source.STRUGGLE_TIPS)
            putExtra("TIPS_SOURCE_EXTRA", TipsSource.WATCH_VIDEO)
            putExtra("SHOW_SETTINGS_EXTRA", false)
            putExtra("SHOW_FAVORITES_EXTRA", false)
        }
        launcher.launch(intent)
    }

    override fun openVocabularyTest(launcher: ActivityResultLauncher<Intent>) {
        val activity = activity.get() ?: return

        val intent = Intent(activity, VocabularyTestActivity::class.java).apply {
            putExtra("START_PRACTICE_AFTER_EXTRA", false)
            putExtra("DELETE_PREVIOUS_EXTRA", true)
            putExtra("ANIMATE_PREPARE_WORD_SET_EXTRA", false)
        }
        launcher.launch(intent)
    }

    override fun openEstimatedResults(
        practiceGoal: PracticeGoal,
        engagementRate: Float,
        ageTitle: String?,
        howId: Int?,
        userLevel: String
    ) {
        val activity = activity.get() ?: return

        val intent = Intent(activity, EstimatedResultsActivity::class.java).apply {
            putExtra("PRACTICE_GOAL_EXTRA", practiceGoal)
            putExtra("ENGAGEMENT_RATE_EXTRA", engagementRate)
            putExtra("AGE_EXTRA", ageTitle)
            putExtra("USER_LEVEL_EXTRA", userLevel)
            // A null howId leaves HOW_EXTRA out of the intent entirely, so the receiving screen
            // has to check whether the extra is present.
            howId?.let {            //Only add the extra when there is a value
                putExtra("HOW_EXTRA", it)
            }
        }
        // This uses startActivity rather than a launcher, so no result comes back. The finish()
        // that follows drops the first-launch screen, so pressing back does not return to it.
        activity.startActivity(intent)
        activity.finish()
    }
}

/*
 * Turns navigation requests from the phrase pack list screen into activity starts. Each open
 * method builds an explicit Intent with string-keyed extras and starts it from the held activity,
 * and close finishes that activity. The content filter picker goes through a launcher supplied by
 * the caller instead. Because the activity is held only weakly, a call that dereferences it does
 * nothing once the activity has been collected.
 */
package com.alralia.alralia.modules.phrasepacklist.router

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.alralia.alralia.modules.achievementaward.activity.AchievementAwardActivity
import com.alralia.alralia.modules.contentfilter.model.ContentFilterRequest
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.paywall.activity.PaywallActivity
import com.alralia.alralia.modules.phrasepacklist.activity.PhrasePackListActivity
import com.alralia.alralia.modules.pronunciation.activity.PronunciationActivity
import com.alralia.alralia.modules.streakdaycompleted.activity.StreakDayCompletedActivity
import com.alralia.alralia.networking.model.streak.StreakProgress
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import java.lang.ref.WeakReference

/**
 * A WeakReference keeps the router from holding the activity alive. get() returns null after
 * collection, and the let blocks below turn that into a silent no-op.
 */
class PhrasePackListRouter(
    private val activity: WeakReference<PhrasePackListActivity>
) : PhrasePackListRouterInput {

    override fun close() {
        activity.get()?.finish()
    }

    override fun openPhrasePack(packId: Int) {
        activity.get()?.let {
            val intent = Intent(it, PronunciationActivity::class.java)
            intent.putExtra("PACK_ID_EXTRA", packId)
            // Passes Source.PHRASE_PACK_LIST under the source key as the origin of this launch.
            intent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.PHRASE_PACK_LIST)
            it.startActivity(intent)
        }
    }

    override fun openAchievement(achievement: AchievementItem) {
        activity.get()?.let {
            val intent = Intent(it, AchievementAwardActivity::class.java)
            intent.putExtra("ACHIEVEMENT_ITEM_EXTRA", achievement)
            // Always true from this screen, so the award opens as a new achievement.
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

    override fun openPaywall() {
        val intent = Intent(activity.get(), PaywallActivity::class.java)
        intent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.PHRASE_PACK_LIST)
        activity.get()?.startActivity(intent)
    }

    override fun openContentFilterPicker(
        launcher: ActivityResultLauncher<ContentFilterRequest>,
        request: ContentFilterRequest
    ) {
        // The activity reference is not needed here. The result comes back through the callback
        // the launcher was registered with.
        launcher.launch(request)
    }
}

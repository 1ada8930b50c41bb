/*
 * Handles navigation away from the reward screen: a plain close, a close that returns a try-again
 * result, or launching the pronunciation screen through a launcher the caller supplies. The screen
 * is held weakly, so each action does nothing once it is gone.
 */
package com.alralia.alralia.modules.reward.router

import android.app.Activity
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher

import com.alralia.alralia.modules.pronunciation.activity.PronunciationActivity
import com.alralia.alralia.modules.reward.activity.RewardActivity
import com.alralia.alralia.services.analytics.mixpanel.model.Source

import java.lang.ref.WeakReference

class RewardRouter(private val activity: WeakReference<RewardActivity>) : RewardRouterInput {

    override fun close() {
        activity.get()?.finish()
    }

    override fun closeAndTryAgain() {
        val intent = Intent()
            .putExtra("TRY_AGAIN_EXTRA", true)
        // The result is set before finish so the caller receives the try-again flag along with
        // RESULT_OK.
        activity.get()?.setResult(Activity.RESULT_OK, intent)
        activity.get()?.finish()
    }

    override fun openPronunciation(launcher: ActivityResultLauncher<Intent>, episodeId: Int) {
        val activity = activity.get() ?: return
        val intent = Intent(activity, PronunciationActivity::class.java)
            .putExtra("EPISODE_ID_EXTRA", episodeId)
            .putExtra("ACTIVITY_SOURCE_EXTRA", Source.REWARD_SCREEN)
        // The result returns to whichever callback registered this launcher.
        launcher.launch(intent)
    }


}

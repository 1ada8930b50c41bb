/*
 * Ends the reward screen, optionally telling the launching activity to retry.
 */
package com.alralia.alralia.modules.guidedspeakingreward.router

import android.app.Activity
import android.content.Intent
import com.alralia.alralia.modules.guidedspeakingreward.activity.GuidedSpeakingRewardActivity
import java.lang.ref.WeakReference

class GuidedSpeakingRewardRouter(private val activity: WeakReference<GuidedSpeakingRewardActivity>) : GuidedSpeakingRewardRouterInput {

    override fun closeAndTryAgain() {
        val intent = Intent()
        // The launching activity can read this boolean extra from the RESULT_OK intent, while
        // close() sets no result, leaving the default cancelled one.
        intent.putExtra("TRY_AGAIN_EXTRA", true)
        activity.get()?.setResult(Activity.RESULT_OK, intent)
        activity.get()?.finish()
    }

    override fun close() {
        activity.get()?.finish()
    }

}

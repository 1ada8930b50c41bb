/*
 * Handles navigation away from the reward screen through a weak reference to its activity, so each
 * call does nothing once the activity is gone. Closing either finishes plainly or first sets
 * RESULT_OK with a boolean extra that tells the caller which retry path to take. The feedback
 * screen starts through a launcher supplied by the caller, so its result returns there.
 */
package com.alralia.alralia.modules.readingchatreward.router

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.alralia.alralia.modules.readingchatreward.activity.ReadingChatRewardActivity
import com.alralia.alralia.modules.universalfeedback.activity.UniversalFeedbackActivity
import com.alralia.alralia.modules.universalfeedback.model.FeedbackKind
import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReason
import java.io.Serializable
import java.lang.ref.WeakReference

class ReadingChatRewardRouter(
    private val activity: WeakReference<ReadingChatRewardActivity>,
) : ReadingChatRewardRouterInput {

    override fun close() {
        activity.get()?.finish()
    }

    override fun closeAndTryAgain() {
        val resultIntent = Intent()
        resultIntent.putExtra("TRY_AGAIN_EXTRA", true)
        // The result must be set before finish, otherwise it does not reach the activity that
        // started this screen.
        activity.get()?.setResult(Activity.RESULT_OK, resultIntent)
        activity.get()?.finish()
    }

    override fun closeRepeatWithGuidedSpeaking() {
        val resultIntent = Intent()
        resultIntent.putExtra("TRY_GUIDED_EXTRA", true)
        activity.get()?.setResult(Activity.RESULT_OK, resultIntent)
        activity.get()?.finish()
    }

    override fun openFeedbackScreen(
        launcher: ActivityResultLauncher<Intent>,
        rate: Int,
        itemId: Int,
        containerId: Int?,
        feedbackKind: FeedbackKind,
        reasons: Array<UserComplaintReason>,
    ) {
        activity.get()?.let {
            val intent = Intent(it, UniversalFeedbackActivity::class.java).apply {
                putExtra("RATE_EXTRA", rate)
                putExtra("ITEM_ID_EXTRA", itemId)
                putExtra("FEEDBACK_SOURCE_EXTRA", feedbackKind as Serializable)
                putExtra("REASONS_EXTRA", reasons as Serializable)
            }

            // The container id is added only when present, so the feedback screen can tell a
            // missing id apart from any real value.
            if (containerId != null) {
                intent.putExtra("CONTAINER_ID_EXTRA", containerId)
            }

            launcher.launch(intent)
        }
    }
}

/*
 * Declares the exits from the reward screen: a plain close, two closes that ask the caller to
 * retry normally or with guided speaking, and opening feedback through a caller-supplied launcher.
 */
package com.alralia.alralia.modules.readingchatreward.router

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.alralia.alralia.modules.universalfeedback.model.FeedbackKind
import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReason

interface ReadingChatRewardRouterInput {
    fun close()
    fun closeAndTryAgain()
    fun closeRepeatWithGuidedSpeaking()
    fun openFeedbackScreen(
        launcher: ActivityResultLauncher<Intent>,
        rate: Int,
        itemId: Int,
        containerId: Int?,
        feedbackKind: FeedbackKind,
        reasons: Array<UserComplaintReason>
    )
}

/*
 * Declares the display operations the interactor drives on the reward screen: score and title,
 * progress audio, the rating modal, the feedback screen with its rate, ids, kind and reasons, the
 * banner, the buttons and closing.
 */
package com.alralia.alralia.modules.readingchatreward.presenter

import com.alralia.alralia.modules.universalfeedback.model.FeedbackKind
import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReason

interface ReadingChatRewardPresenterInput {
    fun presentTitle(quality: Int)
    fun presentQuality(quality: Int)
    fun closeActivity()
    fun presentTryAgain()
    fun stopProgressAudio()
    fun presentProgressCompletedAudio()
    fun presentFiveStarRateModal()
    fun presentFeedbackScreen(
        rate: Int,
        itemId: Int,
        containerId: Int?,
        feedbackKind: FeedbackKind,
        reasons: Array<UserComplaintReason>
    )
    fun presentGratitudeBanner()
    fun presentContinueButton()
    fun presentRepeatWithGuidedSpeaking()
    fun presentGuidedSpeakingButtons()
}

/*
 * Commands the interactor uses to drive the reward screen, each one a display or navigation step.
 * ReadingChatRewardActivity implements them by updating views, playing audio or calling its
 * router.
 */
package com.alralia.alralia.modules.readingchatreward.activity

import com.alralia.alralia.modules.universalfeedback.model.FeedbackKind
import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReason

interface ReadingChatRewardActivityInput {

    fun displayQuality(quality: Int)

    fun displayTitle(title: String)

    fun closeActivity()

    fun displayTryAgain()

    fun stopProgressAudio()

    fun playProgressCompletedAudio()

    fun displayFiveStarRateModal()

    fun displayFeedbackScreen(rate: Int, itemId: Int, containerId: Int?, feedbackKind: FeedbackKind, reasons: Array<UserComplaintReason>)

    fun displayGratitudeBanner()

    fun displayRepeatWithGuidedSpeaking()

    fun displayGuidedSpeakingButtons()

    fun displayContinueButton()
}

/*
 * Turns events from the reading chat reward screen into presenter calls, using the quality score,
 * chat id, challenge id and guided speaking flag fixed at construction. requestInitialData runs
 * first and shows the score plus either the guided speaking buttons or the continue button. The
 * end of the progress animation then brings the title, the completion sound and the rating modal.
 * The rating result becomes a feedback screen request, and the remaining methods forward one
 * request each.
 */
package com.alralia.alralia.modules.readingchatreward.interactor

import com.alralia.alralia.modules.readingchatreward.presenter.ReadingChatRewardPresenterInput
import com.alralia.alralia.modules.universalfeedback.model.FeedbackKind
import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReason
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class ReadingChatRewardInteractor(
    private val presenter: ReadingChatRewardPresenterInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val quality: Int,
    private val chatId: Int,
    private val challengeId: Int?,
    private val showGuidedSpeakingButtons: Boolean,
) : ReadingChatRewardInteractorInput,
    CoroutineScope by MainScope() {

    /**
     * Stop the progress sound before playing the completion sound so the two never overlap. This
     * variant also shows a title picked by quality, then asks for a rating.
     */
    override fun notifyProgressAnimationEnd(x: Double, y: Double) {
        presenter.stopProgressAudio()
        presenter.presentTitle(quality)
        presenter.presentProgressCompletedAudio()
        presenter.presentFiveStarRateModal()
    }

    override fun notifyPronunciationProgressAnimationEnd(x: Double, y: Double) {
        presenter.stopProgressAudio()
        presenter.presentProgressCompletedAudio()
    }

    override fun requestInitialData() {
        presenter.presentQuality(quality)
        if (showGuidedSpeakingButtons) {
            presenter.presentGuidedSpeakingButtons()
        } else {
            requestContinueButton()
        }
    }

    /**
     * Ratings below five attach the six complaint reasons for the feedback screen to offer, and
     * any higher rating sends an empty array. For example, a rating of 3 yields six reasons and a
     * rating of 5 yields none.
     */
    override fun processFiveStarRateResult(feedbackResult: Int) {
        val reasons = if (feedbackResult < 5) {
            arrayOf(
                UserComplaintReason.LESSON_IS_TOO_LONG,
                UserComplaintReason.LACK_OF_CLARITY,
                UserComplaintReason.TOO_DIFFICULT,
                UserComplaintReason.TOO_EASY,
                UserComplaintReason.SPEECH_RECOGNITION_ISSUES,
                UserComplaintReason.TECHNICAL_ISSUES,
            )
        } else {
            emptyArray<UserComplaintReason>()
        }
        // chatId travels as the item id, and challengeId, which may be null, travels as the
        // container id.
        presenter.presentFeedbackScreen(feedbackResult, chatId, challengeId, FeedbackKind.CHAT, reasons)
    }

    override fun requestGratitudeBanner() {
        presenter.presentGratitudeBanner()
    }

    override fun requestContinueButton() {
        presenter.presentContinueButton()
    }

    override fun requestToRepeatWithGuidedSpeaking() {
        presenter.presentRepeatWithGuidedSpeaking()
    }

    override fun requestToCloseActivity() {
        presenter.closeActivity()
    }

    override fun requestToRepeat() {
        presenter.presentTryAgain()
    }
}

/*
 * Declares the calls the reward screen makes into its interactor, from the initial data request
 * through animation ends and the rating result to navigation requests.
 */
package com.alralia.alralia.modules.readingchatreward.interactor

interface ReadingChatRewardInteractorInput {
    fun requestInitialData()
    fun notifyProgressAnimationEnd(x: Double, y: Double)
    fun notifyPronunciationProgressAnimationEnd(x: Double, y: Double)
    fun processFiveStarRateResult(feedbackResult: Int)
    fun requestGratitudeBanner()
    fun requestContinueButton()
    fun requestToRepeatWithGuidedSpeaking()
    fun requestToCloseActivity()
    fun requestToRepeat()
}

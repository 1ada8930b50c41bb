/*
 * Lists the requests the reward screen makes of its logic: loading starting data, moving between
 * score screens, playing or stopping example audio, reporting animation ends with a position, and
 * closing, skipping or repeating.
 */
package com.alralia.alralia.modules.reward.interactor

import com.alralia.alralia.modules.reward.model.SmoothnessIntonationAudio

interface RewardInteractorInput {
    fun requestNewPronunciationScore(newScore:Int)
    fun requestStopExampleAudio()
    fun requestPlayExampleAudio(audio: SmoothnessIntonationAudio)
    fun notifyProgressAnimationEnd(x:Double, y: Double)
    fun notifyPronunciationProgressAnimationEnd(x: Double, y: Double)
    fun requestInitialData()
    fun requestPronunciationScoreScreen()
    fun requestUpdatedPronunciationScoreScreen()
    fun openPronunciation()
    fun requestToCloseActivity()
    fun requestToSkipPronunciation()
    fun requestToRepeat()
    fun requestSmoothnessIntonationScreen()
}

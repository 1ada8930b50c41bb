/*
 * Declares what a reward screen must be able to show and play: quality and Oscar progress, script
 * animations, pronunciation, smoothness and intonation scores, example audio states and closing.
 * Each display is its own method, and no shared state is defined here.
 */
package com.alralia.alralia.modules.reward.activity

import android.text.Spannable

interface RewardActivityInput {
    fun displayNewPronunciationScore(newScore:Int)
    fun displayStopExampleAudio()
    /**
     * The positive animation takes an X and Y position, while the negative one takes only the
     * styled text.
     */
    fun animatePositiveScript(spannable: Spannable, animationPositionX: Double, animationPositionY: Double)
    fun animateNegativeScript(spannable: Spannable)
    fun displayOscarProgress(progress:Int, withAnimation: Boolean)
    fun displayTryAgain()
    fun playProgressCompletedAudio()
    fun stopProgressAudio()
    fun displayQuality(quality: Int, isOscarMode: Boolean)
    fun displayTitle(title:String)
    fun displayCongratulationVideo()
    fun displayModuleAsPracticeReward()
    fun displayPronunciationScoreScreen()
    fun displayPronunciationScore(score:Int)
    fun displaySmoothnessIntonationScreen(smoothness:Int, intonation:Int)
    fun displayPronunciation(episodeId:Int)
    fun closeActivity()
    fun displayUpdatedPronunciationScoreScreen()

    fun displayPlayingMonotoneState()
    fun displayPlayingChoppyState()
    fun displayPlayingFluentState()
    fun displayPlayingExpressiveState()
}

/*
 * Declares the display operations the reward flow asks of its presenter. RewardPresenter
 * implements each one by forwarding to the screen, computing only titles, description
 * highlighting, progress percentage and star counts. Quality is compared against 80, scores
 * against 25-point star steps, and progress needs a nonzero episode count to show anything.
 */
package com.alralia.alralia.modules.reward.presenter

import com.alralia.alralia.modules.reward.model.SmoothnessIntonationAudio

interface RewardPresenterInput {
    fun presentTitle(quality: Int, isOscarMode: Boolean)
    fun presentDescription(quality: Int, episodesCount: Int, finishedEpisodesCount: Int, animationPositionX: Double, animationPositionY: Double)
    fun presentOscarProgress(episodesCount: Int, finishedEpisodesCount: Int)
    fun presentModuleAsPracticeReward()
    fun presentQuality(quality: Int, isOscarMode: Boolean)
    fun presentPronunciationScore(score: Int)
    fun closeActivity()
    fun presentTryAgain()
    fun presentCongratulationVideo()
    fun presentSmoothnessIntonationScreen(smoothness: Int, intonation: Int)
    fun presentPronunciationScoreScreen()
    fun presentPlayExampleAudio(audio: SmoothnessIntonationAudio)
    fun presentStopExampleAudio()
    fun presentUpdatedPronunciationScoreScreen()
    fun presentNewPronunciationScore(newScore: Int)
    fun presentPronunciation(episodeId: Int)
    fun stopProgressAudio()
    fun presentProgressCompletedAudio()
}

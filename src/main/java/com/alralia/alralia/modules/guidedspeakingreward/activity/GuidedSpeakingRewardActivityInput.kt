/*
 * Lists the screen calls the reward presenter makes: show the phrase count and score, prompt a
 * retry, close, and control progress audio.
 */
package com.alralia.alralia.modules.guidedspeakingreward.activity

interface GuidedSpeakingRewardActivityInput {
    fun displayTryAgain()
    fun close()
    fun displayInitialData(phrasesCount: Int)
    fun displayScore(score: Int,
                     phrasesCount: Int,
                     correctMeaning: Int,
                     correctGrammar: Int)

    fun stopProgressAudio()
    fun playProgressCompletedAudio()
}

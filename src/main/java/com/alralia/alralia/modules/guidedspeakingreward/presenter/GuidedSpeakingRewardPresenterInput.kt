/*
 * Calls the interactor makes on its presenter, each matching one screen method.
 */
package com.alralia.alralia.modules.guidedspeakingreward.presenter

interface GuidedSpeakingRewardPresenterInput {
    fun presentTryAgain()
    fun close()
    fun presentInitialData(phrasesCount: Int)
    fun presentScore(score: Int, phrasesCount: Int, correctMeaning: Int, correctGrammar: Int)
    fun stopProgressAudio()
    fun presentProgressCompletedAudio()
}

/*
 * Operations WordsRewardInteractor implements, starting with initialize.
 */
package com.alralia.alralia.modules.wordsreward.interactor

interface WordsRewardInteractorInput {
    fun initialize()

    fun notifyProgressAnimationEnd(x: Double, y: Double)
    fun requestToClose()
}

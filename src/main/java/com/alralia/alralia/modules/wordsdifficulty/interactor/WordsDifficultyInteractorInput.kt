/*
 * Actions of the words-difficulty interactor: setup, closing, position tracking and result lookup.
 */
package com.alralia.alralia.modules.wordsdifficulty.interactor

interface WordsDifficultyInteractorInput {
    fun initialize()
    fun requestToClose()
    fun requestSelectedResult()
    fun setCurrentDifficultyIndex(position: Int)
}

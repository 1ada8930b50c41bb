/*
 * Declares the actions that the words-to-learn screen can ask its interactor to perform.
 */
package com.alralia.alralia.modules.wordstolearn.interactor

interface WordsToLearnInteractorInput {
    fun initialize()
    fun requestScrollToCurrentWord()
    fun skipCurrentWord()
    fun learnCurrentWord()
    fun playCurrentWordSound()
    fun stopCurrentWordSound()
    fun reportIssue()
    fun requestPracticeIfNoMoreWords()
    fun requestToClose()
}

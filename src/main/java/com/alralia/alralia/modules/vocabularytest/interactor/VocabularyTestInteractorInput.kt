/*
 * Declares the requests the test logic accepts: setup, word-set preparation, scrolling, closing,
 * sound control, known or unknown answers for the current word, and skip tracking.
 */
package com.alralia.alralia.modules.vocabularytest.interactor

interface VocabularyTestInteractorInput
{
    fun initialize()

    fun requestPrepareWordSet()
    fun requestScrollToCurrentWord()
    fun requestToClose(ignorePracticeAfter: Boolean)

    fun playCurrentWordSound()
    fun stopCurrentWordSound()

    fun knowCurrentWord()
    fun doNotKnowCurrentWord()

    fun trackVocabularyTestSkipEvent()
}

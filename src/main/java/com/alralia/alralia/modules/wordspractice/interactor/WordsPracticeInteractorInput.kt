/*
 * Declares the operations that a words-practice interactor must offer: setup and teardown, control
 * of speech recognition, checking answers, moving to the next item, text-to-speech, permission
 * results and closing. The interface fixes no call order and holds no state; implementations
 * decide both.
 */
package com.alralia.alralia.modules.wordspractice.interactor

import com.alralia.alralia.modules.wordspractice.model.WordsPracticeItemResult

interface WordsPracticeInteractorInput {
    fun initialize()
    fun startRecognition()
    fun stopRecognition()
    fun resetRecognition()
    fun readyToCheck(ready: Boolean)
    fun checkCurrentItem()
    fun notifyItemsReady()
    fun notifyCounterClosed()
    fun performExtraRecognition(filepath: String)
    fun reportIssue()
    fun close()
    fun requestNextItem()
    fun processWordsPracticeResult(result: WordsPracticeItemResult)
    fun requestCantSpeakHint()
    fun requestTextToSpeech(word: String, utteranceId: String)
    fun doNotShowSpeakItems()
    fun onDestroy()
    fun requestClose()
    fun closeAfterReward(completedIds: List<Int>)
    fun onPermissionResult(granted: Boolean)
    fun requestSpacedRepetition()
}

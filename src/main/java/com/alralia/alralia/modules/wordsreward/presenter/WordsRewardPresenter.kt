/*
 * Forwards each reward-screen result to the activity's matching display, audio or close call,
 * passing the values on unchanged. The activity is held weakly, so once it has been collected
 * every call does nothing.
 */
package com.alralia.alralia.modules.wordsreward.presenter

import com.alralia.alralia.modules.wordsreward.activity.WordsRewardActivityInput
import com.alralia.alralia.networking.model.words.WordsProgressItem

import java.lang.ref.WeakReference

class WordsRewardPresenter(
    private val activity: WeakReference<WordsRewardActivityInput>
) : WordsRewardPresenterInput {

    override fun presentScore(score: Int) {
        activity.get()?.displayScore(score)
    }

    override fun presentShowTranslations(value: Boolean) {
        activity.get()?.displayShowTranslations(value)
    }

    /**
     * The completed ids reach the activity in the order and with the repeats they arrive with.
     */
    override fun presentActivityResult(completedIds: List<Int>) {
        activity.get()?.displayActivityResult(completedIds)
    }

    /**
     * newLearned comes from the caller beside the list; it is not counted from the list here.
     */
    override fun presentCompletedWords(newLearned: Int, completed: List<WordsProgressItem>) {
        activity.get()?.displayCompletedWords(newLearned, completed)
    }

    override fun presentInProgressWords(newInProgress: Int, inProgress: List<WordsProgressItem>) {
        activity.get()?.displayInProgressWords(newInProgress, inProgress)
    }

    override fun presentProgressCompletedAudio() {
        activity.get()?.playProgressCompletedAudio()
    }

    override fun stopProgressAudio() {
        activity.get()?.stopProgressAudio()
    }

    override fun close() {
        activity.get()?.close()
    }

}

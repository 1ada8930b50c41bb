/*
 * Forwards each presentation call to the activity through a weak reference, so the presenter does
 * not keep the screen alive; once the activity has been collected, every call is silently dropped.
 */
package com.alralia.alralia.modules.wordsdifficulty.presenter

import com.alralia.alralia.modules.wordsdifficulty.activity.WordsDifficultyActivityInput
import com.alralia.alralia.modules.wordsdifficulty.model.WordsDifficultyItem
import java.lang.ref.WeakReference

class WordsDifficultyPresenter(private val activity: WeakReference<WordsDifficultyActivityInput>) : WordsDifficultyPresenterInput {
    override fun close() {
        activity.get()?.close()
    }

    /**
     * Passes the items and the position to mark as current through unchanged; no filtering or
     * bounds check happens here.
     */
    override fun presentDifficultyItems(items: List<WordsDifficultyItem>, currentItemPosition: Int) {
        activity.get()?.displayDifficultyItems(items, currentItemPosition)
    }

    override fun presentSelectedResult(selectedId: Int) {
        activity.get()?.displaySelectedResult(selectedId)
    }

    override fun presentDifficultyIndicator(currentItemPosition: Int) {
        activity.get()?.displayDifficultyIndicator(currentItemPosition)
    }
}

/*
 * The contract the difficulty screen's logic uses to push items, the chosen result, the position
 * indicator or a close request toward the view.
 */
package com.alralia.alralia.modules.wordsdifficulty.presenter

import com.alralia.alralia.modules.wordsdifficulty.model.WordsDifficultyItem

interface WordsDifficultyPresenterInput {
    fun close()
    fun presentDifficultyItems(items: List<WordsDifficultyItem>, currentItemPosition: Int)
    fun presentSelectedResult(selectedId: Int)
    fun presentDifficultyIndicator(currentItemPosition: Int)
}

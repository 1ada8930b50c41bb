/*
 * Screen-side operations for the difficulty picker: close, show items and indicator progress, and
 * return the chosen id.
 */
package com.alralia.alralia.modules.wordsdifficulty.activity

import com.alralia.alralia.modules.wordsdifficulty.model.WordsDifficultyItem

interface WordsDifficultyActivityInput {
    fun close()
    fun displayDifficultyItems(items: List<WordsDifficultyItem>, currentItemPosition: Int)
    fun displayDifficultyIndicator(currentItemPosition: Int)
    fun displaySelectedResult(selectedId: Int)
}

/*
 * Immutable word in a puzzle source list, unselected when created.
 */
package com.alralia.alralia.modules.wordspractice.model

data class PuzzleSourceWordItem(
        val id: Int,
        val text: String,
        val isSelected: Boolean = false
)

/*
 * Immutable word placed in a puzzle target, with NORMAL as its default state.
 */
package com.alralia.alralia.modules.wordspractice.model

data class PuzzleTargetWordItem(
        val id: Int, val text: String, val state: State = State.NORMAL
) {
    enum class State { NORMAL, INCORRECT }
}

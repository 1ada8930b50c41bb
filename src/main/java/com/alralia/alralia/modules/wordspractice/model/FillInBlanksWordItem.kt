/*
 * Immutable value for one word of a fill-in-blanks exercise; new states come from copy(), and only
 * blank items use options.
 */
package com.alralia.alralia.modules.wordspractice.model

data class FillInBlanksWordItem(
        val id: Int,
        val text: String,
        val isBlank: Boolean = false,
        val options: List<String> = emptyList(),
        val state: State = State.NORMAL
) {
    /**
     * New items start as NORMAL unless another state is passed.
     */
    enum class State {
        NORMAL,
        CORRECT,
        INCORRECT
    }
}

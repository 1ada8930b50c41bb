/*
 * Immutable answer option for a single-choice item, matched by id.
 */
package com.alralia.alralia.modules.wordspractice.model

data class SingleChoiceOption(
    val id: Int,
    val word: String,
    val state: State = State.NORMAL
) {
    /**
     * Correct selections and disabled options each have separate TEXT and WAVE variants.
     */
    enum class State {
        NORMAL,
        SELECTED,
        SELECTED_PLAYING,
        SELECTED_CORRECT_TEXT,
        SELECTED_CORRECT_WAVE,
        SELECTED_INCORRECT,
        CORRECT,
        DISABLED_TEXT,
        DISABLED_WAVE
    }
}

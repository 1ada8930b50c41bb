/*
 * Builds a words-progress request body whose type and action come from the companion constants.
 */
package com.alralia.alralia.networking.model.journey

data class JourneyWordsProgressRequest(
    val type: String,
    val action: String,
    val words: List<Int>?
) {
    /**
     * type and action are plain strings, so nothing limits them to these values.
     */
    companion object {
        const val TYPE_WORDS = "WORDS"
        const val TYPE_WORDS_IN_PROGRESS = "WORDS_IN_PROGRESS"
        const val ACTION_STARTED = "started"
        const val ACTION_COMPLETED = "completed"
    }
}

/*
 * Lists the chat difficulty levels and maps their exact constant names back to values.
 */
package com.alralia.alralia.modules.readingchats.model

enum class ChatDifficulty {
    BEGINNER, INTERMEDIATE, ADVANCED, GUIDED_SPEAKING;

    companion object {
        /**
         * Matching is exact and case-sensitive, so any other string, such as lowercase "beginner",
         * falls back to BEGINNER instead of throwing.
         */
        fun parse(value: String): ChatDifficulty {
            return when (value) {
                "BEGINNER" -> BEGINNER
                "INTERMEDIATE" -> INTERMEDIATE
                "ADVANCED" -> ADVANCED
                "GUIDED_SPEAKING" -> GUIDED_SPEAKING
                else -> BEGINNER
            }
        }
    }
}

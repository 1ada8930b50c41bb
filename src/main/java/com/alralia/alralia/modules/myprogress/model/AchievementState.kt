/*
 * Lists an achievement's lock state as parsed from text.
 */
package com.alralia.alralia.modules.myprogress.model

enum class AchievementState {
    COMPLETED,
    STARTED,
    LOCKED;

    companion object {
        /**
         * Any unrecognised value parses as LOCKED.
         */
        fun parse(value: String) = when (value) {
            "COMPLETED" -> COMPLETED
            "STARTED" -> STARTED
            "LOCKED" -> LOCKED
            else -> LOCKED
        }
    }
}

/*
 * Lists the states a streak entry can be parsed into.
 */
package com.alralia.alralia.modules.myprogress.model

enum class UserStreakState {
    ACTIVE,
    FUTURE,
    MISSED;

    companion object {
        /**
         * Any unrecognised value parses as FUTURE.
         */
        fun parse(value: String) = when(value) {
            "ACTIVE" -> ACTIVE
            "MISSED" -> MISSED
            "FUTURE" -> FUTURE
            else -> FUTURE
        }
    }
}

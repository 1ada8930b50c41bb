/*
 * Feedback kinds whose toString gives string labels; EPISODES renders as "3_EPISODES", not as its
 * enum name.
 */
package com.alralia.alralia.modules.feedback.model

enum class FeedbackType {
    COURSE,
    EPISODES;

    override fun toString(): String {
        return when (this) {
            COURSE -> "COURSE"
            EPISODES -> "3_EPISODES"
        }
    }
}

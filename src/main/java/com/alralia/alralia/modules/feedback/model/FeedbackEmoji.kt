/*
 * Three reaction levels, each carrying an integer value from 0 to 2.
 */
package com.alralia.alralia.modules.feedback.model

enum class FeedbackEmoji(val value: Int) {
    MEH(0),
    OKAY(1),
    SUPER(2)
}

package com.alralia.alralia.modules.feedback.model

/**
 * Enumerates the different feedback dialog types.
 */
enum class FeedbackDialogKind {
    /**
     * Ordinals follow declaration order, so inserting or reordering entries changes every later
     * ordinal.
     */
    FEEDBACK_EPISODE,
    FEEDBACK_COURSE,
    FEEDBACK_CHAT,
    FEEDBACK_FREE_SPEAKING,
    FEEDBACK_WORDS,
    FEEDBACK_NEW_JOURNEY,
    REPORT,
    EMAIL
}

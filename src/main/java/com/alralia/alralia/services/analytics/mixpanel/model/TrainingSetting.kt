package com.alralia.alralia.services.analytics.mixpanel.model

/**
 * Training options for analytics, covering speaking prompts, hidden text, action and shuffle.
 */
enum class TrainingSetting {
    READ_SPEAK,
    LISTEN_SPEAK,
    HIDDEN_WORDS,
    HIDDEN_PHRASE,
    ACTION_MODE,
    SHUFFLE_MODE,
}

package com.alralia.alralia.modules.feedback.model

/**
 * Enumerates the sources from which an issue can be reported.
 */
enum class IssueReportSource {
    /**
     * Ordinals follow declaration order; adding sources at the end keeps existing ordinals stable.
     */
    EPISODES,
    TIPS,
    PHRASES,
    WATCH_VIDEOS,
    SETTINGS,
    CHATS,
    FAQ,
    WORDS
}

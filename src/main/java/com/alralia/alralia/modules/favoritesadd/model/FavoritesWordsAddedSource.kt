/*
 * Twelve constants naming where a favorite word was added; reordering them changes each constant's
 * ordinal.
 */
package com.alralia.alralia.modules.favoritesadd.model

enum class FavoritesWordsAddedSource {
    JOURNEY_EPISODE,
    JOURNEY_PRONUNCIATION,
    JOURNEY_TIP,
    JOURNEY_VIDEO,
    INBOX_TIP,
    WATCH_TIP,
    PRONUNCIATION_DETAILS_TIP,
    SPEAK_EPISODE,
    SPEAK_EPISODE_PRONUNCIATION,
    SPEAK_EPISODE_TIP,
    SPEAK_PRONUNCIATION,
    CHAT
}

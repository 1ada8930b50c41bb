/*
 * Where a words practice session was started from, used by WordsStartProperties.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

enum class WordsStartSource {
    NEW,
    LEARNED,
    IN_PROGRESS,
    FAVORITES,
    CUSTOM_COLLECTION,
    TOPIC,
    JOURNEY,
}

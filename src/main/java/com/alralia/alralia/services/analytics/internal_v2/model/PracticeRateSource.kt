/*
 * Where a practice rating came from, stored as PracticeRateProperties.source.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

enum class PracticeRateSource {
    JOURNEY,
    WORDS
}

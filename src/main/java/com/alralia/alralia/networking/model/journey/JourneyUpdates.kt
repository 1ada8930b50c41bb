/*
 * Carries a modified flag plus nullable current and next string values.
 */
package com.alralia.alralia.networking.model.journey

data class JourneyUpdates(
    val modified: Boolean,
    val current: String?,
    val next: String?
)

/*
 * Builds a journey next-section UI item from a JourneyNextSection model, with the availability and
 * view-all flags supplied by the caller.
 */
package com.alralia.alralia.modules.journey.model

import com.alralia.alralia.networking.model.journey_v4.JourneyNextSection

data class JourneyNextSectionItem (
    val id: Int,
    val name: String,
    val position: Int,
    val image: String,
    val description: String,
    val totalLessons: Int,
    val available: Boolean,
    val showViewAllButton: Boolean,
) {
    /**
     * A null image or description becomes an empty string, and numberOfItems fills totalLessons.
     */
    constructor(model: JourneyNextSection, available: Boolean, showViewAllButton: Boolean) : this(
        model.id,
        model.name,
        model.position,
        model.image ?: "",
        model.description ?: "",
        model.numberOfItems,
        available,
        showViewAllButton,
    )
}

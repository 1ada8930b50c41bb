/*
 * Holds the current section, typed with the journey package's JourneySection model, together with
 * the next section.
 */
package com.alralia.alralia.networking.model.journey_v4

import com.google.gson.annotations.SerializedName
import com.alralia.alralia.networking.model.journey.JourneySection

/**
 * nextSection is nullable, so an absent or null next_section key gives null.
 */
data class JourneySectionsData(
        @SerializedName("current_section")
        val currentSection: JourneySection,
        @SerializedName("next_section")
        val nextSection: JourneyNextSection?
)

/*
 * Reads journey_sections as a list of items, whereas JourneyResponseV4 reads the same key as an
 * object.
 */
package com.alralia.alralia.networking.model.journey_v4

import com.google.gson.annotations.SerializedName

data class JourneySectionsResponse(
        @SerializedName("journey_sections")
        val journeySections: List<JourneySectionsItem>
)

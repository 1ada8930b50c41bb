/*
 * A section with a position, an optional image and its units.
 */
package com.alralia.alralia.networking.model.journey

/**
 * With no SerializedName, Gson matches JSON keys to these exact field names.
 */
data class JourneySection(
    val id: Int,
    val name: String,
    val position: Int,
    val image: String?,
    val units: List<JourneyUnit>
)

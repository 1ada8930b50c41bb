/*
 * A unit with a completion flag and its items; its name may be null.
 */
package com.alralia.alralia.networking.model.journey

data class JourneyUnit(
    val id: Int,
    val name: String?,
    val completed: Boolean,
    val items: List<JourneyUnitItem>
)

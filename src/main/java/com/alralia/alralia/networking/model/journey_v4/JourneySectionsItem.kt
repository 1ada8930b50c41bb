/*
 * One entry in a section list, with its progress counts held in a nested object.
 */
package com.alralia.alralia.networking.model.journey_v4

data class JourneySectionsItem(
        val id: Int,
        val name: String,
        val position: Int,
        val image: String?,
        val description: String?,
        val progress: JourneySectionsItemProgress
)

package com.alralia.alralia.services.analytics.internal_v2.model

/**
 * FaqTopicOpen properties.
 *
 * @property id Topic id.
 */
data class FaqTopicOpenProperties(
    val id: Int,
)

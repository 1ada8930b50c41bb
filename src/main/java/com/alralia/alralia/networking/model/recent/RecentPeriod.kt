/*
 * One group of recent items, labelled by a free-form type string.
 */
package com.alralia.alralia.networking.model.recent

data class RecentPeriod(
    val type: String,
    val data: List<RecentItem>
)

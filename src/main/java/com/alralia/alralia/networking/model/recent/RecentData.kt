/*
 * Wraps recent items grouped into periods under the JSON key "data".
 */
package com.alralia.alralia.networking.model.recent

data class RecentData(
    val data: List<RecentPeriod>
)

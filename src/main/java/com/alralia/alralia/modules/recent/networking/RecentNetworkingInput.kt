/*
 * Contract for fetching recent data; the nullable result can mean none was obtained.
 */
package com.alralia.alralia.modules.recent.networking

import com.alralia.alralia.networking.model.recent.RecentData

interface RecentNetworkingInput {
    suspend fun fetchRecentData(): RecentData?
}

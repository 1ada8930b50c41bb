/*
 * Contract for loading recent items, handling a tapped item, and closing.
 */
package com.alralia.alralia.modules.recent.interactor

import com.alralia.alralia.modules.recent.model.RecentActivityItem

interface RecentInteractorInput {
    fun initialize()
    fun requestRecentItem(item: RecentActivityItem)
    fun close()
}

/*
 * Calls the recent screen accepts: hide the loader, close, show items, and open tip,
 * pronunciation, paywall, winback or episode screens.
 */
package com.alralia.alralia.modules.recent.activity

import com.alralia.alralia.modules.recent.model.RecentActivityItem
import com.alralia.alralia.modules.tips.model.TipsSource

interface RecentActivityInput {

    fun hideLoader()

    fun close()

    fun displayRecentItems(items: List<RecentActivityItem>)

    fun displayTip(tipId: Int, tipsSource: TipsSource)

    fun displayPronunciation(packId: Int)

    fun displayPaywall()

    fun displayWinbackOffer()

    fun displayEpisodeInfo(episodeId: Int)
}

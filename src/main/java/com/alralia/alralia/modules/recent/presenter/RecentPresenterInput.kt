/*
 * Declares the presentation actions the recent module can request, each taking only the
 * identifiers or items the screen needs to show a result or close itself.
 */
package com.alralia.alralia.modules.recent.presenter

import com.alralia.alralia.modules.recent.model.RecentActivityItem
import com.alralia.alralia.modules.tips.model.TipsSource

interface RecentPresenterInput {
    fun close()
    fun presentRecentItems(items: List<RecentActivityItem>)
    fun presentPaywall()
    fun presentWinbackOffer()
    fun presentEpisodeInfo(episodeId: Int)
    fun presentTip(tipId: Int, tipsSource: TipsSource)
    fun presentPronunciation(packId: Int)
    fun hideLoader()
}

/*
 * Declares the screens the recent module can navigate to, plus closing itself, each taking its
 * target's identifiers.
 */
package com.alralia.alralia.modules.recent.router

import com.alralia.alralia.modules.tips.model.TipsSource

interface RecentRouterInput {
    fun close()
    fun openEpisodeInfo(episodeId: Int)
    fun openPaywall()
    fun openWinbackOffer()
    fun openTip(tipId: Int, tipsSource: TipsSource)
    fun openPronunciation(packId: Int)
}

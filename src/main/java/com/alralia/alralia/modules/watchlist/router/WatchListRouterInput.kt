/*
 * Navigation operations that the watch list screen's router performs.
 */
package com.alralia.alralia.modules.watchlist.router

interface WatchListRouterInput {
    fun close()
    fun openPaywall()
    fun openWinbackOffer()
    fun openTipsActivity(tipId: Int)
    fun openLockedGiftContentHint()
}

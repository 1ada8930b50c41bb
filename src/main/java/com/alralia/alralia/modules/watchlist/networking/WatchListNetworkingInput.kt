/*
 * Contract for loading one watch pack by id, where null means no pack came back.
 */
package com.alralia.alralia.modules.watchlist.networking

import com.alralia.alralia.networking.model.watchpacks.WatchPackData

interface WatchListNetworkingInput {

    suspend fun getWatchPack(packId: Int): WatchPackData?

}

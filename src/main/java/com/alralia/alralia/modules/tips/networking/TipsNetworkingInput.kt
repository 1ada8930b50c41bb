/*
 * Defines the suspending data operations the tips module needs: four fetches that each yield
 * TipsData or null, and two progress saves that return nothing. TipsNetworking implements it over
 * NetworkApiService.
 */
package com.alralia.alralia.modules.tips.networking

import com.alralia.alralia.networking.model.episodetips.TipsData
import com.alralia.alralia.networking.model.tips.TipsProgressRequestData
import com.alralia.alralia.networking.model.watchvideo.WatchVideoProgressRequestData

interface TipsNetworkingInput {

    suspend fun getEpisodeTips(episodeId: Int): TipsData?

    suspend fun getEpisodeTipsFromJourney(episodeId: Int, unitId: Int): TipsData?

    suspend fun getTip(tipId: Int): TipsData?

    suspend fun getWatchVideo(videoId: Int): TipsData?

    suspend fun saveTipProgress(tipsProgress: TipsProgressRequestData)

    suspend fun saveWatchProgress(watchProgress: WatchVideoProgressRequestData)
}

/*
 * Wraps NetworkApiService calls for the tips module and catches any Exception they throw. Each
 * fetch of episode tips, journey episode tips, a single tip or a watch video returns TipsData, or
 * null if the call threw. Each progress save logs the exception at debug level and returns
 * normally.
 */
package com.alralia.alralia.modules.tips.networking

import android.util.Log
import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.episodetips.TipsData
import com.alralia.alralia.networking.model.tips.TipsProgressRequestData
import com.alralia.alralia.networking.model.watchvideo.WatchVideoProgressRequestData

class TipsNetworking(private val apiService: NetworkApiService) : TipsNetworkingInput {


    /**
     * A null result means the request threw; every kind of Exception is folded into that one
     * value.
     */
    override suspend fun getEpisodeTips(episodeId: Int): TipsData? {
        return try {
            apiService.getEpisodeTips(episodeId = episodeId)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Same as getEpisodeTips but also sends the unit id.
     */
    override suspend fun getEpisodeTipsFromJourney(
        episodeId: Int,
        unitId: Int,
    ): TipsData? {
        return try {
            apiService.getEpisodeTipsFromJourney(episodeId = episodeId, unitId = unitId)
        } catch (e: Exception) {
            null
        }
    }

    override suspend fun getTip(tipId: Int): TipsData? {
        return try {
            apiService.getTip(tipId = tipId)
        } catch (e: Exception) {
            null
        }
    }

    override suspend fun getWatchVideo(videoId: Int): TipsData? {
        return try {
            apiService.getWatchVideo(videoId = videoId)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Failures are only logged, so the caller gets no signal that progress was not saved.
     */
    override suspend fun saveTipProgress(tipsProgress: TipsProgressRequestData) {
        try {
            apiService.saveTipProgress(
                body = tipsProgress
            )
        } catch (e: Exception) {
            Log.d("mtag", "saveTipProgress $e")
        }
    }

    /**
     * Same handling as saveTipProgress, for watch videos.
     */
    override suspend fun saveWatchProgress(watchProgress: WatchVideoProgressRequestData) {
        try {
            apiService.saveWatchVideoProgress(
                body = watchProgress
            )
        } catch (e: Exception) {
            Log.d("mtag", "saveWatchProgress $e")
        }
    }
}

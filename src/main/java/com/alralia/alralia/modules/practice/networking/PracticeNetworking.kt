/*
 * Wraps NetworkApiService calls for practice episodes so that no exception from them reaches the
 * caller: both loads return null on failure, and both saves log the error and return normally.
 */
package com.alralia.alralia.modules.practice.networking

import android.util.Log

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.practice.EpisodeData
import com.alralia.alralia.networking.model.practice.EpisodeProgressRequest
import com.alralia.alralia.networking.model.pronunciation.PronunciationProgressRequestData

class PracticeNetworking(private val apiService: NetworkApiService) : PracticeNetworkingInput {

	override suspend fun getData(episodeId: Int): EpisodeData? {
		return try {
			apiService.getEpisode(episodeId)
		} catch (e: Exception) {
			null
		}
	}

	/**
	 * Same as the one-argument load, but fetched through the journey endpoint with the unit id; a
	 * failure likewise yields null.
	 */
	override suspend fun getData(episodeId: Int, unitId: Int): EpisodeData? {
		return try {
			apiService.getEpisodeFromJourney(episodeId, unitId)
		} catch (e: Exception) {
			null
		}
	}

	/**
	 * Errors are only logged at debug level, so callers cannot tell a failed save from a
	 * successful one.
	 */
	override suspend fun pushPhraseProgress(data: PronunciationProgressRequestData) {
		try {
			apiService.savePhraseProgress(data)
		} catch (e: Exception) {
			Log.d("mtag", "pushPhraseProgress $e")
		}
	}

	override suspend fun saveEpisodesProgress(data: EpisodeProgressRequest) {
		try {
			apiService.saveEpisodesProgress(data)
		} catch (e: Exception) {
			Log.d("mtag", "saveEpisodesProgress $e")
		}
	}

}

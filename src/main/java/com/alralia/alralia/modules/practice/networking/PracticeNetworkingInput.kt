/*
 * Declares the practice module's network operations as suspend functions, so each must be called
 * from a coroutine; a null episode result means the load failed.
 */
package com.alralia.alralia.modules.practice.networking

import com.alralia.alralia.networking.model.practice.EpisodeData
import com.alralia.alralia.networking.model.practice.EpisodeProgressRequest
import com.alralia.alralia.networking.model.pronunciation.PronunciationProgressRequestData

interface PracticeNetworkingInput {

	suspend fun getData(episodeId: Int): EpisodeData?
	suspend fun getData(episodeId: Int, unitId: Int): EpisodeData?
	suspend fun pushPhraseProgress(data: PronunciationProgressRequestData)

	suspend fun saveEpisodesProgress(data: EpisodeProgressRequest)

}

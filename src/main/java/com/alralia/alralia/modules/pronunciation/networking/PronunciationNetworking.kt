/*
 * Wraps the API service calls for pronunciation phrases and progress. Any Exception thrown by the
 * service comes back as a null result from the loaders, or is dropped by the save, so callers
 * check for null instead of catching.
 */
package com.alralia.alralia.modules.pronunciation.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.pronunciation.PhrasesPackSource
import com.alralia.alralia.networking.model.pronunciation.PronunciationPhrasesData
import com.alralia.alralia.networking.model.pronunciation.PronunciationProgressRequestData

class PronunciationNetworking(
    private val apiService: NetworkApiService
) : PronunciationNetworkingInput {

    override suspend fun getPhrasesByPack(packId: Int): PronunciationPhrasesData? {
        return try {
            // Pack phrases are always requested with the SPEAK source; episode phrases take no
            // source argument.
            apiService.getPhrasesByPack(packId, PhrasesPackSource.SPEAK)
        } catch (_: Exception) {
            // Null stands for every caught exception, so a caller cannot tell which failure
            // occurred.
            null
        }
    }

    override suspend fun getPhrasesByEpisode(episodeId: Int): PronunciationPhrasesData? {
        return try {
            apiService.getPhrasesByEpisode(episodeId)
        } catch (_: Exception) {
            null
        }
    }

    override suspend fun savePhraseProgress(data: PronunciationProgressRequestData) {
        try {
            apiService.savePhraseProgress(data)
        } catch (_: Exception) {
            // Errors are ignored
        }
    }
}

/*
 * Suspend contract for loading pronunciation phrases by pack or by episode and saving phrase
 * progress; the nullable results let an implementation report failure as null.
 */
package com.alralia.alralia.modules.pronunciation.networking

import com.alralia.alralia.networking.model.pronunciation.PronunciationPhrasesData
import com.alralia.alralia.networking.model.pronunciation.PronunciationProgressRequestData

interface PronunciationNetworkingInput {
    suspend fun getPhrasesByPack(packId: Int): PronunciationPhrasesData?
    suspend fun getPhrasesByEpisode(episodeId: Int): PronunciationPhrasesData?
    suspend fun savePhraseProgress(data: PronunciationProgressRequestData)
}

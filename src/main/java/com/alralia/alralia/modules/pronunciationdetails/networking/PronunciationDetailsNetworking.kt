/*
 * Wraps three calls on the shared API service behind the networking interface and turns any thrown
 * exception into a null result. Callers get either the service's response or null, and must treat
 * null as failure because the exception itself is not passed on.
 */
package com.alralia.alralia.modules.pronunciationdetails.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.common.OkResponse
import com.alralia.alralia.networking.model.favorites.FavoritesAddResponse
import com.alralia.alralia.networking.model.favorites.SentenceToWordsRequest
import com.alralia.alralia.networking.model.favorites.SentenceToWordsResponse

class PronunciationDetailsNetworking(private val apiService: NetworkApiService) :
    PronunciationDetailsNetworkingInput {
    override suspend fun sentenceToWords(
        sentence: String?,
        phraseId: Int?
    ): SentenceToWordsResponse? {
        return try {
            apiService.sentenceToWords(
                SentenceToWordsRequest(
                    sentence, phraseId, null
                )
            )
        } catch (e: Exception) {
            null
        }
    }

    override suspend fun addWordToFavorites(id: Int): FavoritesAddResponse? {
        return try {
            apiService.addWordToFavorites(id)
        } catch (e: Exception) {
            null
        }
    }

    override suspend fun deleteFavorite(favoriteId: Int): OkResponse? {
        return try {
            apiService.deleteFavorite(favoriteId)
        } catch (e: Exception) {
            null
        }
    }
}

/*
 * Performs the favorites-add module's network calls through NetworkApiService: adding a word or
 * phrase by id, deleting a favorite, and turning a sentence into words. Each method wraps exactly
 * one service call and turns any thrown Exception into null. Callers cannot tell one kind of
 * failure from another and must treat null as a failed call.
 */
package com.alralia.alralia.modules.favoritesadd.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.common.OkResponse
import com.alralia.alralia.networking.model.favorites.FavoritesAddResponse
import com.alralia.alralia.networking.model.favorites.SentenceToWordsRequest
import com.alralia.alralia.networking.model.favorites.SentenceToWordsResponse

class FavoritesAddNetworking(private val apiService: NetworkApiService) : FavoritesAddNetworkingInput {
    override suspend fun addWordToFavorites(id: Int): FavoritesAddResponse? {
        return try {
            apiService.addWordToFavorites(id)
        } catch (_: Exception) {
            null
        }
    }

    override suspend fun addPhraseToFavorites(id: Int): FavoritesAddResponse? {
        return try {
            apiService.addPhraseToFavorites(id)
        } catch (_: Exception) {
            null
        }
    }

    override suspend fun deleteFavorite(favoriteId: Int): OkResponse? {
        return try {
            apiService.deleteFavorite(favoriteId)
        } catch (_: Exception) {
            null
        }
    }

    override suspend fun sentenceToWords(
        sentence: String?,
        phraseId: Int?,
        englishLevel: String?,
    ): SentenceToWordsResponse? {
        return try {
            // The three nullable arguments go into the request object unchanged. Nothing here
            // checks that sentence or phraseId is actually set.
            apiService.sentenceToWords(
                SentenceToWordsRequest(
                    sentence = sentence,
                    phraseId = phraseId,
                    englishLevel = englishLevel,
                ),
            )
        } catch (_: Exception) {
            null
        }
    }
}

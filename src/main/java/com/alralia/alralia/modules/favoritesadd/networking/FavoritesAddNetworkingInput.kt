/*
 * Declares the network operations the favorites-add module needs, so callers can depend on this
 * contract rather than on FavoritesAddNetworking. Every result is nullable, and in that class null
 * means the call threw.
 */
package com.alralia.alralia.modules.favoritesadd.networking

import com.alralia.alralia.networking.model.common.OkResponse
import com.alralia.alralia.networking.model.favorites.FavoritesAddResponse
import com.alralia.alralia.networking.model.favorites.SentenceToWordsResponse

interface FavoritesAddNetworkingInput {
    suspend fun addWordToFavorites(id: Int): FavoritesAddResponse?
    suspend fun addPhraseToFavorites(id: Int): FavoritesAddResponse?
    suspend fun deleteFavorite(favoriteId: Int): OkResponse?
    suspend fun sentenceToWords(
        sentence: String?,
        phraseId: Int?,
        englishLevel: String?,
    ): SentenceToWordsResponse?
}

/*
 * Declares three suspend network calls: splitting a sentence or phrase into words, adding a word
 * to favorites and deleting a favorite, each returning a nullable response.
 */
package com.alralia.alralia.modules.pronunciationdetails.networking

import com.alralia.alralia.networking.model.common.OkResponse
import com.alralia.alralia.networking.model.favorites.FavoritesAddResponse
import com.alralia.alralia.networking.model.favorites.SentenceToWordsResponse

interface PronunciationDetailsNetworkingInput {
    suspend fun sentenceToWords(
        sentence: String?,
        phraseId: Int?
    ): SentenceToWordsResponse?

    suspend fun addWordToFavorites(id: Int): FavoritesAddResponse?

    suspend fun deleteFavorite(favoriteId: Int): OkResponse?
}

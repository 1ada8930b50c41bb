/*
 * Fetches in-progress, completed and pack word lists through the API service, and sends
 * unspeakable-item feedback. Each fetch passes the sort kind's value instead of the SortKind
 * itself. Every call catches any exception, so a failed fetch returns null and a failed feedback
 * send ends quietly.
 */
package com.alralia.alralia.modules.wordslist.networking

import com.alralia.alralia.modules.sortkindselector.model.SortKind
import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.feedbacks.UnspeakableItemFeedbackRequestData
import com.alralia.alralia.networking.model.words.WordsCompletedData
import com.alralia.alralia.networking.model.words.WordsInProgressData
import com.alralia.alralia.networking.model.words.WordsPackData

class WordsListNetworking(
    private val apiService: NetworkApiService
) : WordsListNetworkingInput {
    /**
     * Null here can mean the request threw, so callers must handle it.
     */
    override suspend fun getInProgressWords(sortKind: SortKind): WordsInProgressData? {
        return try {
            apiService.getInProgressWords(sortKind.value)
        } catch (e: Exception) {
            null
        }
    }

    override suspend fun getCompletedWords(sortKind: SortKind): WordsCompletedData? {
        return try {
            apiService.getCompletedWords(sortKind.value)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * packId goes to the service unchanged, together with the sort value.
     */
    override suspend fun getWordsPack(packId: Int, sortKind: SortKind): WordsPackData? {
        return try {
            apiService.getWordsPack(packId, sortKind.value)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The caller gets no result either way, so it cannot tell whether the feedback was delivered.
     */
    override suspend fun sendUnspeakableItemFeedback(data: UnspeakableItemFeedbackRequestData) {
        try {
            apiService.sendUnspeakableItemFeedback(data)
        } catch (e: Exception) {
            // do nothing
        }
    }
}

/*
 * Wraps each words-practice call on NetworkApiService so that a thrown Exception turns into a null
 * result, or for saving results is simply swallowed. Callers read null as failure instead of
 * handling errors. Each method forwards its arguments unchanged in one suspend call, and no state
 * is kept between calls.
 */
package com.alralia.alralia.modules.wordspractice.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.journey.JourneyWordsProgressRequest
import com.alralia.alralia.networking.model.words.WordsPracticeRequest
import com.alralia.alralia.networking.model.words.WordsPracticeResultRequest

class WordsPracticeNetworking(
    private val apiService: NetworkApiService,
) : WordsPracticeNetworkingInput {

    /**
     * The return type is inferred from the try expression and must fit the interface's
     * WordsPracticeData?, which the null from the catch branch does.
     */
    override suspend fun getWordsPracticeData(request: WordsPracticeRequest) =
        try {
            apiService.startWordsPractice(request)
        } catch (e: Exception) {
            null
        }

    override suspend fun getJourneyWordsPracticeData(journeyItemId: Int) =
        try {
            apiService.getJourneyWordsPracticeData(journeyItemId)
        } catch (e: Exception) {
            null
        }

    override suspend fun saveWordsPracticeResult(request: WordsPracticeResultRequest) {
        try {
            apiService.saveWordsPracticeResult(request)
        } catch (e: Exception) {
            // A failed save is ignored
        }
    }

    /**
     * Unlike saveWordsPracticeResult, this save returns OkResponse?, so a caller can tell a
     * failure (null) from success.
     */
    override suspend fun saveJourneyWordsState(
        itemId: Int,
        request: JourneyWordsProgressRequest,
    ) =
        try {
            apiService.saveJourneyWordsState(itemId, request)
        } catch (e: Exception) {
            null
        }
}

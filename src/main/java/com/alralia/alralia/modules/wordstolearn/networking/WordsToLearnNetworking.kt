/*
 * Wraps NetworkApiService calls for the words-to-learn feature, and no exception from the service
 * leaves these methods. Each fetch or journey save returns the service's result, or null when the
 * call throws any Exception. saveSelectedWords returns nothing and drops failures. Callers
 * therefore read null as failure and cannot tell which error happened.
 */
package com.alralia.alralia.modules.wordstolearn.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.common.OkResponse
import com.alralia.alralia.networking.model.journey.JourneyWordsProgressRequest
import com.alralia.alralia.networking.model.words.DailyWordsWidgetData
import com.alralia.alralia.networking.model.words.SelectWordsRequest
import com.alralia.alralia.networking.model.words.WordSelectionAnswer
import com.alralia.alralia.networking.model.words.WordsToLearnData
import com.alralia.alralia.services.analytics.internal_v2.model.NewOldTestVariant

class WordsToLearnNetworking(
    private val apiService: NetworkApiService,
) : WordsToLearnNetworkingInput {

    override suspend fun getWordsToLearn(
        useWordFromWidget: Boolean,
        model: NewOldTestVariant,
    ): WordsToLearnData? = try {
        // The flag is sent as an integer, for example true becomes 1 and false becomes 0. The test
        // variant is sent as its toString() text.
        apiService.getWordsToLearn(if (useWordFromWidget) 1 else 0, model.toString())
    } catch (_: Exception) {
        null
    }

    override suspend fun getJourneyWordsToLearn(itemId: Int): WordsToLearnData? = try {
        apiService.getJourneyWordsToLearn(itemId)
    } catch (_: Exception) {
        null
    }

    override suspend fun saveJourneyWordsState(
        itemId: Int,
        request: JourneyWordsProgressRequest,
    ): OkResponse? = try {
        apiService.saveJourneyWordsState(itemId, request)
    } catch (_: Exception) {
        null
    }

    /**
     * Builds a SelectWordsRequest from the answers and the prepareBatch flag. Unlike the other
     * calls, it gives the caller no success or failure signal.
     */
    override suspend fun saveSelectedWords(
        words: List<WordSelectionAnswer>,
        prepareBatch: Boolean,
    ) {
        try {
            apiService.saveSelectedWords(SelectWordsRequest(words, prepareBatch))
        } catch (_: Exception) {
            // Errors are ignored
        }
    }

    override suspend fun getDailyWordsWidgetData(): DailyWordsWidgetData? = try {
        apiService.getDailyWordsWidgetData()
    } catch (_: Exception) {
        null
    }
}

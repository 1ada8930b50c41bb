/*
 * Contract for words-practice network calls, where a nullable return means failure because
 * WordsPracticeNetworking maps any thrown Exception to null.
 */
package com.alralia.alralia.modules.wordspractice.networking

import com.alralia.alralia.networking.model.common.OkResponse
import com.alralia.alralia.networking.model.journey.JourneyWordsProgressRequest
import com.alralia.alralia.networking.model.words.WordsPracticeData
import com.alralia.alralia.networking.model.words.WordsPracticeRequest
import com.alralia.alralia.networking.model.words.WordsPracticeResultRequest

interface WordsPracticeNetworkingInput {
    suspend fun getWordsPracticeData(request: WordsPracticeRequest): WordsPracticeData?
    suspend fun getJourneyWordsPracticeData(journeyItemId: Int): WordsPracticeData?
    suspend fun saveWordsPracticeResult(request: WordsPracticeResultRequest)
    suspend fun saveJourneyWordsState(itemId: Int, request: JourneyWordsProgressRequest): OkResponse?
}

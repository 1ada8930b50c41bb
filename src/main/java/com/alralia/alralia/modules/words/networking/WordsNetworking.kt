/*
 * Wraps each call to the shared API service so the words module never sees a network exception.
 * Reads of words, update data and achievement progress come back as nullable results, saves report
 * success as a Boolean, and feedback returns nothing. Each suspend method forwards straight to the
 * matching service method, building the request body where the service takes one.
 */
package com.alralia.alralia.modules.words.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.achievements.AchievementsProgressData
import com.alralia.alralia.networking.model.feedbacks.UnspeakableItemFeedbackRequestData
import com.alralia.alralia.networking.model.words.DailyWordsCountRequest
import com.alralia.alralia.networking.model.words.WordsData
import com.alralia.alralia.networking.model.words.WordsDifficultyRequest
import com.alralia.alralia.networking.model.words.WordsUpdateData

/**
 * Holds no state besides the injected service, so calls may be made in any order.
 */
class WordsNetworking(
    private val apiService: NetworkApiService
) : WordsNetworkingInput {

    // Any failure of a request yields null
    override suspend fun getWordsData(): WordsData? {
        return try {
            apiService.getWordsData()
        } catch (e: Exception) {
            null
        }
    }

    override suspend fun getWordsUpdateData(): WordsUpdateData? {
        return try {
            apiService.getWordsUpdateData()
        } catch (e: Exception) {
            null
        }
    }

    override suspend fun saveDailyWordsCount(wordsCount: Int): Boolean {
        return try {
            apiService.saveDailyWordsCount(
                DailyWordsCountRequest(wordsCount)
            )
            // True means only that the service call returned without throwing; no response is
            // inspected.
            true
        } catch (e: Exception) {
            false
        }
    }

    override suspend fun saveWordsDifficulty(id: Int): Boolean {
        return try {
            // The id goes into the request body unchanged, with no range check here.
            apiService.saveWordsDifficulty(
                WordsDifficultyRequest(id)
            )
            true
        } catch (e: Exception) {
            false
        }
    }

    override suspend fun getAchievementsProgress(): AchievementsProgressData? {
        return try {
            apiService.getAchievementsProgress()
        } catch (e: Exception) {
            null
        }
    }

    override suspend fun sendUnspeakableItemFeedback(data: UnspeakableItemFeedbackRequestData) {
        try {
            apiService.sendUnspeakableItemFeedback(data)
        } catch (e: Exception) {
            // Feedback is best effort; failures are ignored
        }
    }

}

/*
 * Declares the words module's network contract: reads return null when no data could be obtained,
 * saves return whether the request went through, and feedback sending returns nothing.
 */
package com.alralia.alralia.modules.words.networking

import com.alralia.alralia.networking.model.achievements.AchievementsProgressData
import com.alralia.alralia.networking.model.feedbacks.UnspeakableItemFeedbackRequestData
import com.alralia.alralia.networking.model.words.WordsData
import com.alralia.alralia.networking.model.words.WordsUpdateData

interface WordsNetworkingInput {
    suspend fun getWordsData(): WordsData?

    suspend fun getWordsUpdateData(): WordsUpdateData?

    suspend fun saveDailyWordsCount(wordsCount: Int): Boolean

    suspend fun saveWordsDifficulty(id: Int): Boolean

    suspend fun getAchievementsProgress(): AchievementsProgressData?

    suspend fun sendUnspeakableItemFeedback(data: UnspeakableItemFeedbackRequestData)

}

/*
 * Contract for loading words practice statistics in a coroutine, with a nullable result instead of
 * a thrown error.
 */
package com.alralia.alralia.modules.wordsreward.networking

import com.alralia.alralia.networking.model.words.WordsPracticeStatisticsData
import com.alralia.alralia.networking.model.words.WordsPracticeStatisticsRequest

interface WordsRewardNetworkingInput {

    suspend fun retrieveWordsPracticeStatistics(request: WordsPracticeStatisticsRequest): WordsPracticeStatisticsData?

}

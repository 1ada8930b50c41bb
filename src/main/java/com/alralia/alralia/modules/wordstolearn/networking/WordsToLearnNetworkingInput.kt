/*
 * Contract for the words-to-learn network calls, all of which are suspend functions. In
 * WordsToLearnNetworking, a null return from any method here means the request threw.
 * saveSelectedWords reports nothing at all, so callers cannot find out whether the save worked.
 */
package com.alralia.alralia.modules.wordstolearn.networking

import com.alralia.alralia.networking.model.common.OkResponse
import com.alralia.alralia.networking.model.journey.JourneyWordsProgressRequest
import com.alralia.alralia.networking.model.words.DailyWordsWidgetData
import com.alralia.alralia.networking.model.words.WordSelectionAnswer
import com.alralia.alralia.networking.model.words.WordsToLearnData
import com.alralia.alralia.services.analytics.internal_v2.model.NewOldTestVariant

interface WordsToLearnNetworkingInput {
    /**
     * The variant type comes from the analytics package, so the selected test variant is passed
     * along with the fetch.
     */
    suspend fun getWordsToLearn(
        useWordFromWidget: Boolean,
        model: NewOldTestVariant,
    ): WordsToLearnData?

    suspend fun getJourneyWordsToLearn(itemId: Int): WordsToLearnData?
    suspend fun saveJourneyWordsState(itemId: Int, request: JourneyWordsProgressRequest): OkResponse?
    suspend fun saveSelectedWords(words: List<WordSelectionAnswer>, prepareBatch: Boolean)

    suspend fun getDailyWordsWidgetData(): DailyWordsWidgetData?
}

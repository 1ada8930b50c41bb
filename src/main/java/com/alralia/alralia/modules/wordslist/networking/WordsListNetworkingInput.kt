/*
 * Declares the words-list network calls as suspend functions, so an implementation can be swapped
 * in. The three fetches return nullable data, and the feedback call returns nothing.
 */
package com.alralia.alralia.modules.wordslist.networking

import com.alralia.alralia.modules.sortkindselector.model.SortKind
import com.alralia.alralia.networking.model.feedbacks.UnspeakableItemFeedbackRequestData
import com.alralia.alralia.networking.model.words.WordsCompletedData
import com.alralia.alralia.networking.model.words.WordsInProgressData
import com.alralia.alralia.networking.model.words.WordsPackData

interface WordsListNetworkingInput {
    /**
     * In WordsListNetworking, a null from any fetch means the request failed.
     */
    suspend fun getInProgressWords(sortKind: SortKind): WordsInProgressData?
    suspend fun getCompletedWords(sortKind: SortKind): WordsCompletedData?
    suspend fun getWordsPack(packId: Int, sortKind: SortKind): WordsPackData?
    suspend fun sendUnspeakableItemFeedback(data: UnspeakableItemFeedbackRequestData)
}

package com.alralia.alralia.modules.vocabularytest.networking

import com.alralia.alralia.networking.model.common.OkResponse
import com.alralia.alralia.networking.model.words.VocabularyTestData
import com.alralia.alralia.networking.model.words.WordsToLearnData

/**
 * Declares the suspend network calls for the vocabulary test: fetch, save an answer, delete test
 * data and fetch words to learn. The shown implementation returns null on any failure, so callers
 * must handle null.
 */
interface VocabularyTestNetworkingInput
{
    suspend fun getVocabularyTestData(): VocabularyTestData?

    suspend fun saveVocabularyTestAnswer(word: Int, skipped: Boolean): VocabularyTestData?
    suspend fun deleteVocabularyTestData(): OkResponse?
    suspend fun getWordsToLearn(): WordsToLearnData?
}

/*
 * Wraps the API service's vocabulary test calls so that callers get null instead of an exception
 * when a call fails. Each suspend method makes one service call inside a try/catch on Exception
 * and returns its result unchanged. Callers therefore cannot tell a failed request from one
 * another by the result alone.
 */
package com.alralia.alralia.modules.vocabularytest.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.common.OkResponse
import com.alralia.alralia.networking.model.words.VocabularyTestData
import com.alralia.alralia.networking.model.words.WordSelectionAnswer
import com.alralia.alralia.networking.model.words.WordsToLearnData
import com.alralia.alralia.services.analytics.internal_v2.model.NewOldTestVariant

class VocabularyTestNetworking(private val apiService: NetworkApiService): VocabularyTestNetworkingInput
{
    override suspend fun getVocabularyTestData(): VocabularyTestData?
    {
        return try
        {
            apiService.getVocabularyTestData()
        }
        catch (exception: Exception)
        {
            // Only this method logs the failure; the other three drop the exception without a
            // trace.
            exception.printStackTrace()

            null
        }
    }

    override suspend fun saveVocabularyTestAnswer(word: Int, skipped: Boolean): VocabularyTestData?
    {
        return try
        {
            // The word id and skipped flag go in a WordSelectionAnswer body, and the reply comes
            // back as VocabularyTestData, the same type that getVocabularyTestData returns.
            val answer = WordSelectionAnswer(word = word, skipped = skipped)
            apiService.saveVocabularyTestAnswer(answer)
        }
        catch (exception: Exception)
        {
            null
        }
    }

    // The reply is a plain OkResponse rather than test data, so any later state has to be fetched
    // again.
    override suspend fun deleteVocabularyTestData(): OkResponse?
    {
        return try
        {
            apiService.deleteVocabularyTestData()
        }
        catch (exception: Exception)
        {
            null
        }
    }

    override suspend fun getWordsToLearn(): WordsToLearnData?
    {
        return try
        {
            // Fixed arguments: useWordFromWidget 0 and the OLD test variant, sent as its toString()
            // name.
            apiService.getWordsToLearn(useWordFromWidget = 0, abTestState = NewOldTestVariant.OLD.toString())
        }
        catch (exception: Exception)
        {
            null
        }
    }
}

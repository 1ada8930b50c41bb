/*
 * Fetches grammar explanations and corrections for a sentence by POSTing its parameters as JSON,
 * with basic-auth credentials, and parsing the JSON array reply. Results are stored in a
 * process-wide map keyed by the request, so a repeated request returns the stored list without a
 * network call.
 */
package com.alralia.alralia.services.grammardetails

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.alralia.alralia.services.grammardetails.model.GrammarDetailsItem
import kotlinx.coroutines.coroutineScope
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.util.concurrent.TimeUnit

class GrammarDetailsService : GrammarDetailsServiceType {
    override suspend fun getGrammarDetails(
        language: String,
        targetSentence: String,
        correctedText: String
    ) = coroutineScope {
        // correctedText is sent as the sentence field, and the data class's generated equals and
        // hashCode make these three strings the cache key.
        val params = GrammarDetailsRequest(
            language = language,
            sentence = correctedText,
            targetSentence = targetSentence
        )
        var cached = cachedGrammarDetails[params]
        if (cached == null) {
            val gson = GsonBuilder().serializeNulls().create()
            val json = gson.toJson(params)
            val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json)
            val credential = Credentials.basic(
                GrammarDetailsServiceType.SERVICE_GRAMMAR_DETAILS_USER_NAME,
                GrammarDetailsServiceType.SERVICE_GRAMMAR_DETAILS_PASSWORD
            )
            val request = Request.Builder()
                .url(GrammarDetailsServiceType.SERVICE_GRAMMAR_DETAILS_PATH)
                .addHeader("Authorization", credential)
                .post(requestBody)
                .build()
            // Two-minute connect, read and write timeouts limit how long each uncached call can
            // wait.
            val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .build()
            // Any exception while calling or parsing is printed and yields null, and the map stays
            // unchanged, so the same request is tried again next time.
            cached = try {
                val response = okHttpClient.newCall(request).execute()
                // TypeToken keeps the generic List element type that Gson needs to build
                // GrammarDetailsItem objects from the JSON array.
                val grammarCheckType = object : TypeToken<List<GrammarDetailsItem>>() {}.type
                val items: List<GrammarDetailsItem> = gson.fromJson(response.body?.string(), grammarCheckType)
                cachedGrammarDetails[params] = items
                items
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        cached
    }

    private data class GrammarDetailsRequest(
        val language: String,
        val sentence: String,
        val targetSentence: String
    )

    companion object {
        // Results are kept per request for the lifetime of the process.
        private val cachedGrammarDetails = mutableMapOf<GrammarDetailsRequest, List<GrammarDetailsItem>>()
    }
}

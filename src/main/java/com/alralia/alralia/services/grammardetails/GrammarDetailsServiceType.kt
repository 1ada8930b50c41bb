/*
 * Declares the suspend contract for fetching grammar details as a nullable list, along with the
 * endpoint and basic-auth credential constants that the implementation sends with each request.
 */
package com.alralia.alralia.services.grammardetails

import com.alralia.alralia.services.grammardetails.model.GrammarDetailsItem

interface GrammarDetailsServiceType {
    suspend fun getGrammarDetails(
        language: String,
        targetSentence: String,
        correctedText: String
    ): List<GrammarDetailsItem>?

    companion object {
        const val SERVICE_GRAMMAR_DETAILS_PATH = "http://203.0.113.9:8882/grammar_details"
        const val SERVICE_GRAMMAR_DETAILS_USER_NAME = "free-speaking-user-13"
        const val SERVICE_GRAMMAR_DETAILS_PASSWORD = "YOUR_GRAMMAR_DETAILS_PASSWORD"
    }
}

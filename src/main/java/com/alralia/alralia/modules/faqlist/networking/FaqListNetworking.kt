/*
 * Fetches the FAQ through the API service and turns any thrown exception into a null result, so
 * callers only need to check for null.
 */
package com.alralia.alralia.modules.faqlist.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.faq.FaqResponse

class FaqListNetworking(private val apiService: NetworkApiService) : FaqListNetworkingInput {

    override suspend fun getFaq(): FaqResponse? {
        return try {
            apiService.getFaq()
        } catch (e: Exception) {
            null
        }
    }
}

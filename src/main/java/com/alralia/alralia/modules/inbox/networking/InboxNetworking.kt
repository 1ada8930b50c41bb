/*
 * Fetches inbox data through the API service and turns any thrown exception into a null result, so
 * callers only need to check for null.
 */
package com.alralia.alralia.modules.inbox.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.inbox.InboxResponseData

class InboxNetworking(private val apiService: NetworkApiService) : InboxNetworkingInput {

    override suspend fun fetchInboxData(): InboxResponseData? {
        return try {
            apiService.getInbox()
        } catch (exception: Exception) {
            null
        }
    }
}

/*
 * Fetches the reading-chats response through the API service and turns any thrown exception into a
 * null result, so callers check for null instead of catching.
 */
package com.alralia.alralia.modules.readingchats.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.speak.ReadingChatsResponse

class ReadingChatsNetworking(
    private val apiService: NetworkApiService
) : ReadingChatsNetworkingInput {
    override suspend fun getReadingChats(): ReadingChatsResponse? =
        try {
            apiService.getReadingChats()
        } catch (_: Exception) {
            null
        }
}

/*
 * Calls the API service for free speaking chats and turns any thrown Exception into a null result.
 */
package com.alralia.alralia.modules.freespeakinglist.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.speak.FreeSpeakingChatsResponse

class FreeSpeakingListNetworking(
    private val apiService: NetworkApiService
) : FreeSpeakingListNetworkingInput {

    override suspend fun getFreeSpeakingChats(supportedGoals: List<String>): FreeSpeakingChatsResponse? {
        // Callers cannot tell a failed request from a missing response, because both arrive as
        // null.
        return try {
            apiService.getFreeSpeakingChats(supportedGoals)
        } catch (e: Exception) {
            null
        }
    }
}

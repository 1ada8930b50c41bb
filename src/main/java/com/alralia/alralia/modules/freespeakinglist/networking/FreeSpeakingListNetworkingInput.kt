/*
 * Contract for fetching free speaking chats for given goals; FreeSpeakingListNetworking answers
 * null on failure.
 */
package com.alralia.alralia.modules.freespeakinglist.networking

import com.alralia.alralia.networking.model.speak.FreeSpeakingChatsResponse

interface FreeSpeakingListNetworkingInput {

    suspend fun getFreeSpeakingChats(supportedGoals: List<String>): FreeSpeakingChatsResponse?

}

/*
 * Declares the suspend network calls the chat practice module uses to load chats, save progress
 * for them and delete them, in two groups: regular chats and free speaking chats. Every call
 * returns a nullable result, so each caller has to handle null.
 */
package com.alralia.alralia.modules.chatpractice.networking

import com.alralia.alralia.modules.chatpractice.services.FreeSpeakingChatProgressRequestParams
import com.alralia.alralia.modules.chatpractice.services.RegularChatProgressRequestParams
import com.alralia.alralia.networking.model.chatpractice.ChatDetails
import com.alralia.alralia.networking.model.chatpractice.ChatPhraseProgressResponse
import com.alralia.alralia.networking.model.chatpractice.FreeSpeakingChatDetails
import com.alralia.alralia.networking.model.chatpractice.FreeSpeakingHintRequest
import com.alralia.alralia.networking.model.chatpractice.FreeSpeakingProgressResponse
import com.alralia.alralia.networking.model.chatpractice.FreeSpeakingTranslateRequest
import com.alralia.alralia.networking.model.common.OkResponse
import com.alralia.alralia.networking.model.common.StringResponse

interface ChatPracticeNetworkingInput {
    /**
     * Regular chats are addressed by chatId together with a difficulty string, not by the id
     * alone.
     */
    suspend fun getChatDetails(chatId: Int, chatDifficulty: String): ChatDetails?
    suspend fun deleteChat(chatId: Int, chatDifficulty: String): OkResponse?
    suspend fun saveChatPhraseProgress(requestParams: RegularChatProgressRequestParams): ChatPhraseProgressResponse?

    suspend fun getFreeSpeakingChatDetails(topicId: Int): FreeSpeakingChatDetails?
    suspend fun saveFreeSpeakingProgress(requestParams: FreeSpeakingChatProgressRequestParams): FreeSpeakingProgressResponse?
    suspend fun freeSpeakingHint(request: FreeSpeakingHintRequest): StringResponse?
    suspend fun freeSpeakingTranslate(request: FreeSpeakingTranslateRequest): StringResponse?
    suspend fun deleteFreeSpeakingChat(topicId: Int): OkResponse?
}

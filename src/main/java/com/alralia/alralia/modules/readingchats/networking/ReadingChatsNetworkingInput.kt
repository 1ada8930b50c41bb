/*
 * Contract for loading the reading-chats response; in the shown implementation a null return means
 * the request threw.
 */
package com.alralia.alralia.modules.readingchats.networking

import com.alralia.alralia.networking.model.speak.ReadingChatsResponse

interface ReadingChatsNetworkingInput {
    suspend fun getReadingChats(): ReadingChatsResponse?
}

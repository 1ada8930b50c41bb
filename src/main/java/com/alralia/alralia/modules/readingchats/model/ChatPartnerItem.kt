/*
 * Holds one chat partner for the reading-chats list, built either from a network
 * ReadingChatPartner or as a placeholder that has only an id.
 */
package com.alralia.alralia.modules.readingchats.model

import com.alralia.alralia.networking.model.speak.ReadingChatPartner

data class ChatPartnerItem(val id: Int,
                           val name: String,
                           val description: String,
                           val cover: String,
                           val chats: List<ChatPreviewItem>,
                           val completedChatsCount: Int,
                           val started: Boolean,
                           var selected: Boolean = false) {
    /**
     * Placeholder with empty strings, no chats, zero completed and not started.
     */
    constructor(id: Int) : this(id, "", "", "", emptyList(), 0, false, false)

    /**
     * A null description or cover becomes an empty string, each chat is wrapped in
     * ChatPreviewItem, and selected keeps its false default.
     */
    constructor(model: ReadingChatPartner) : this(
        id = model.id,
        name = model.name,
        description = model.description ?: "",
        cover = model.cover ?: "",
        chats = model.chats.map { ChatPreviewItem(it) },
        completedChatsCount = model.completedChatsCount,
        started = model.started
    )
}

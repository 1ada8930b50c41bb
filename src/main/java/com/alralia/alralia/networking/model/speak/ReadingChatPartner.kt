/*
 * Describes one chat partner in a reading-chats list; SerializedName maps the snake_case key
 * completed_chats_count, and other keys match directly.
 */
package com.alralia.alralia.networking.model.speak

import com.google.gson.annotations.SerializedName

data class ReadingChatPartner(
    val id: Int,
    val name: String,
    val description: String?,
    val cover: String?,
    val chats: List<ReadingChatPreview>,
    @SerializedName("completed_chats_count") val completedChatsCount: Int,
    val started: Boolean
)

/*
 * Reading chat that embeds a SpeakReadingChatPartner; its property names match the JSON keys
 * without SerializedName.
 */
package com.alralia.alralia.networking.model.speak

data class SpeakReadingChat(
    val id: Int,
    val title: String,
    val theme: String,
    val cover: String?,
    val available: Boolean,
    val partner: SpeakReadingChatPartner,
    val completed: Boolean,
    val level: String
)

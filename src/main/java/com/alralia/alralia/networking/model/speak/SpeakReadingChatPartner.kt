/*
 * Short partner summary nested inside SpeakReadingChat, with a nullable cover.
 */
package com.alralia.alralia.networking.model.speak

data class SpeakReadingChatPartner(
    val id: Int,
    val name: String,
    val cover: String?
)

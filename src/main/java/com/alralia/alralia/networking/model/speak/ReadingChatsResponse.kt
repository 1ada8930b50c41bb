/*
 * Top-level wrapper whose data array holds ReadingChatPartner objects.
 */
package com.alralia.alralia.networking.model.speak

data class ReadingChatsResponse(
    val data: List<ReadingChatPartner>
)

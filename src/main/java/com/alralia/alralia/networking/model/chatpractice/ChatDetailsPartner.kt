package com.alralia.alralia.networking.model.chatpractice

/**
 * The chat's partner; only the name is shown.
 */
data class ChatDetailsPartner(
    val name: String
)

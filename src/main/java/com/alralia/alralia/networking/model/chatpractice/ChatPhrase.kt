/*
 * Gson maps one chat phrase; snake_case keys bind to camelCase fields, and progress and microphone
 * duration may be absent.
 */
package com.alralia.alralia.networking.model.chatpractice

import com.google.gson.annotations.SerializedName

data class ChatPhrase(
    val id: Int,
    @SerializedName("is_users_phrase")
    val isUserPhrase: Boolean,
    @SerializedName("content_type")
    val contentType: String,
    val content: ChatPhraseContent,
    val progress: ChatPhraseProgress?,
    val pronunciation: Pronunciation,
    @SerializedName("max_microphone_duration_millis")
    val maxMicrophoneDurationMillis: Int?
) {
    /**
     * The nested pronunciation object is read for its id alone.
     */
    data class Pronunciation(
        val id: Int
    )
}

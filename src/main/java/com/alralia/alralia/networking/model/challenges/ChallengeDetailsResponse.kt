/*
 * Describes a challenge with its ordered chats and transcription elements; Gson maps
 * challenge_chat_ordering onto chats.
 */
package com.alralia.alralia.networking.model.challenges

import com.google.gson.annotations.SerializedName
import com.alralia.alralia.networking.model.pronunciation.TranscriptionElement

/**
 * Only cover and description are nullable; Gson does not enforce Kotlin non-null types on the
 * other fields.
 */
data class ChallengeDetailsResponse(
    val cover: String?,
    val description: String?,
    val id: Int,
    val name: String,
    val started: Boolean,
    @SerializedName("challenge_chat_ordering")
    val chats: List<ChallengeDetailsItem>,
    @SerializedName("transcription_elements")
    val transcriptionElements: List<TranscriptionElement>
)

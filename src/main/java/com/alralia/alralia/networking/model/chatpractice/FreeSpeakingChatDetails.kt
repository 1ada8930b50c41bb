/*
 * Models one free-speaking chat that Gson reads from JSON, bundling its goals and messages with
 * completion state; SerializedName maps the snake_case keys.
 */
package com.alralia.alralia.networking.model.chatpractice

import com.google.gson.annotations.SerializedName

/**
 * Gson skips Kotlin's null checks, so a missing key can leave a non-null property holding null.
 */
data class FreeSpeakingChatDetails(
    @SerializedName("chat_id")
    val chatId: Int,
    val goals: List<FreeSpeakingChatGoal>,
    val messages: List<FreeSpeakingChatMessage>,
    @SerializedName("is_new")
    val isNew: Boolean,
    val completed: Boolean,
    @SerializedName("passed_goals")
    val passedGoals:  Int,
    val theme: String?,
    @SerializedName("voice_type")
    val voiceType: String?,
    val description: String?,
    @SerializedName("max_users_phrase_count")
    val maxUsersPhraseCount: Int?,
    @SerializedName("smallest_image")
    val smallestImage: String?
)

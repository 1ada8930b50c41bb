/*
 * Server reply after a phrase attempt: possible next phrases and answer, a completed flag, and an
 * optional overall chat quality.
 */
package com.alralia.alralia.networking.model.chatpractice

import com.google.gson.annotations.SerializedName

data class ChatPhraseProgressResponse(
    @SerializedName("next_phrases")
    val nextPhrases: List<ChatPhrase>?,

    @SerializedName("next_answer")
    val nextAnswer: ChatPhrase?,

    val completed: Boolean,

    @SerializedName("chat_quality")
    val chatQuality: Float?,
)

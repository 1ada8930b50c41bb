/*
 * Request body that Gson serializes with a topic id, message text and an optional goal id.
 */
package com.alralia.alralia.networking.model.chatpractice

import com.google.gson.annotations.SerializedName

data class FreeSpeakingHintRequest(
    @SerializedName("topic_id") val topicId: Int,
    val message: String,
    @SerializedName("goal_id") val goalId: Int?,
)

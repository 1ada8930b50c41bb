package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

/**
 * FreeSpeakingChatClose properties.
 *
 * @property practiceSessionId Practice session id.
 * @property completionRate Completion rate.
 */
data class FreeSpeakingChatCloseProperties(
    @SerializedName("practice_session_id")
    val practiceSessionId: String,

    @SerializedName("completion_rate")
    val completionRate: Float,
)

package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

/**
 * FreeSpeakingChatFinish properties.
 *
 * @property practiceSessionId Practice session id.
 * @property quality Quality.
 */
data class FreeSpeakingChatFinishProperties(
    @SerializedName("practice_session_id")
    val practiceSessionId: String,

    val quality: Float,
)

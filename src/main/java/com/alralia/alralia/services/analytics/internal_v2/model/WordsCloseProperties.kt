package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

// region -----------------------------------------Words Properties-----------------------------------------
internal data class WordsCloseProperties(
    @SerializedName("practice_session_id") val practiceSessionId: String,
    @SerializedName("completion_rate") val completionRate: Float
)

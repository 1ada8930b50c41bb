/*
 * Progress for a chat preview per English level and guided-speaking mode; SerializedName maps both
 * snake_case keys.
 */
package com.alralia.alralia.networking.model.speak

import com.google.gson.annotations.SerializedName

data class ReadingChatPreviewProgress(
    @SerializedName("english_level") val englishLevel: String,
    @SerializedName("is_guided_speaking") val isGuidedSpeaking: Boolean,
    val quality: Float,
    val completed: Boolean
)

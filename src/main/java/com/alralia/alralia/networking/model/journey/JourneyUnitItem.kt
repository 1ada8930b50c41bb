/*
 * Holds one journey unit parsed from JSON by Gson. SerializedName maps the snake_case keys onto
 * camelCase properties. id, itemId, type and state are declared non-null, while every media link
 * and mode flag is nullable, so callers must handle absent values.
 */
package com.alralia.alralia.networking.model.journey

import com.google.gson.annotations.SerializedName

/**
 * Properties without SerializedName use their own names as JSON keys, so id, type, state and
 * started must match exactly.
 */
data class JourneyUnitItem(
    val id: Int,
    @SerializedName("item_id") val itemId: Int,
    val type: String,
    val state: String,
    @SerializedName("cover_image") val coverImage: String?,
    @SerializedName("cover_video") val coverVideo: String?,
    @SerializedName("large_preview_image") val largePreviewImage: String?,
    @SerializedName("large_preview_video") val largePreviewVideo: String?,
    @SerializedName("is_loscar_mode") val isLoscarMode: Boolean?,
    @SerializedName("course_id") val courseId: Int?,
    @SerializedName("english_level") val englishLevel: String?,
    @SerializedName("is_guided_speaking") val isGuidedSpeaking: Boolean?,
    val started: Boolean?,
    @SerializedName("use_read_and_speak_mode") val useReadAndSpeakMode: Boolean?,
    @SerializedName("improve_episodes_pronunciation") val improveEpisodesPronunciation: Boolean?
)

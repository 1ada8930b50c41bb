/*
 * Gson reads the free-speaking payload: topic data under "free_speaking", plus a category list.
 */
package com.alralia.alralia.networking.model.speak

import com.google.gson.annotations.SerializedName

data class FreeSpeakingChatsResponse(
    @SerializedName("free_speaking") val freeSpeaking: FreeSpeakingData,
    val categories: List<FreeSpeakingCategory>
)

/*
 * Holds a speak-section response deserialized by Gson; only freeSpeaking is renamed, from the JSON
 * key free_speaking.
 */
package com.alralia.alralia.networking.model.speak

import com.google.gson.annotations.SerializedName

data class SpeakResponse(
    val courses: List<Course>,
    @SerializedName(value = "free_speaking")
    val freeSpeaking: FreeSpeakingData,
    val pronunciation: List<PhrasePack>,
    val chats: List<SpeakReadingChat>,
    val position: List<String>
)

/*
 * Gson maps a phrase's content, where every field is nullable, so any JSON key may be missing.
 * getTargetSymbols turns the optional sound list into a trimmed, never-null list.
 */
package com.alralia.alralia.networking.model.chatpractice

import com.google.gson.annotations.SerializedName
import com.alralia.alralia.networking.model.common.AlignedTextItem

data class ChatPhraseContent(
    @SerializedName("file_source")
    val fileSource: String?,
    @SerializedName("cover_source")
    val coverSource: String?,
    @SerializedName("text_source")
    val textSource: String?,
    @SerializedName("text_localized")
    val textLocalized: String?,
    @SerializedName("audio_source")
    val audioSource: String?,
    @SerializedName("listen_and_speak_words")
    val listenAndSpeakWords: List<String>?,
    @SerializedName("hidden_words")
    val hiddenWords: List<String>?,
    @SerializedName("recognition_words")
    val recognitionWords: Map<String, List<String>>?,
    val transcription: String?,
    @SerializedName("linking_type")
    val linkingType: String?,
    @SerializedName("sounds_to_evaluate")
    val soundsToEvaluate: List<String>?,
    @SerializedName("aligned_text")
    val alignedText: List<AlignedTextItem>?,
    val id: Int?,
    val preview: String?,
    val duration: Float?,
    val name: String?
) {
    /**
     * Trims each entry's surrounding whitespace, so [" s ", "th"] becomes ["s", "th"]; a null
     * soundsToEvaluate yields an empty list instead.
     */
    fun getTargetSymbols(): List<String> = soundsToEvaluate?.map { it.trim() } ?: emptyList()
}

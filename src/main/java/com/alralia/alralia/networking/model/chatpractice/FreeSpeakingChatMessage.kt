/*
 * Represents one chat message, flagged as the user's phrase or not, with optional media links and
 * optional grammar-check data built from GrammarResult's insert, deletion, replace, equal and
 * nativeness types.
 */
package com.alralia.alralia.networking.model.chatpractice

import com.google.gson.annotations.SerializedName
import com.alralia.alralia.services.grammar.model.GrammarResult

/**
 * Only id, isUserPhrase and message are declared non-null; every analysis field is nullable, so
 * readers must handle it being absent.
 */
data class FreeSpeakingChatMessage(
    val id: Int,
    @SerializedName("is_user_phrase")
    val isUserPhrase: Boolean,
    val audio: String?,
    val video: String?,
    val preview: String?,
    val message: String,
    @SerializedName("corrected_text")
    val correctedText: String?,

    val similarity: Float?,
    val inserts: List<GrammarResult.Insert>?,
    val deletions: List<GrammarResult.Deletion>?,
    val replaces: List<GrammarResult.Replace>?,
    val equals: List<GrammarResult.Equal>?,
    @SerializedName("recognized_sentence_list")
    val recognizedSentenceList: List<String>?,
    @SerializedName("improved_sentence_list")
    val improvedSentenceList: List<String>?,
    val quality: Float?,
    val nativeness: GrammarResult.Nativeness?
)

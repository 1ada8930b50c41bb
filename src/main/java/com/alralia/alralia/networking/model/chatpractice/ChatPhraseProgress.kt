/*
 * Carries one saved attempt at a chat phrase as Gson reads it from JSON: the phrase id, recognized
 * text, a quality score, audio and optional video sources, pronunciation results, phoneme
 * probabilities and the guided-speaking comparison lists. Each @SerializedName ties a property to
 * its snake_case key.
 */
package com.alralia.alralia.networking.model.chatpractice

import com.google.gson.annotations.SerializedName
import com.alralia.alralia.networking.model.pronunciation.PronunciationResult
import com.alralia.alralia.services.grammar.model.GrammarResult

/**
 * createdAt is kept as the raw server string and is not parsed into a date here. The
 * guided-speaking lists and similarity are all nullable, so any reader must handle them being
 * absent.
 */
data class ChatPhraseProgress(
    @SerializedName("phrase_id")
    val phraseId: Int,

    @SerializedName("recognized_text")
    val recognizedText: String?,

    val quality: Float,

    @SerializedName("audio_source")
    val audioSource: String,

    @SerializedName("video_source")
    val videoSource: String?,

    val preview: String?,

    @SerializedName("created_at")
    val createdAt: String,

    @SerializedName("pronunciation_result")
    val pronunciationResult: List<PronunciationResult>?,

    @SerializedName("phonemes_probabilities")
    val phonemesProbabilities: List<Float>?,

    @SerializedName("guided_speaking_corrected_text")
    val guidedSpeakingCorrectedText: String?,

    @SerializedName("guided_speaking_similarity")
    val guidedSpeakingSimilarity: Float?,

    @SerializedName("guided_speaking_inserts")
    val guidedSpeakingInserts: List<GrammarResult.Insert>?,

    @SerializedName("guided_speaking_deletions")
    val guidedSpeakingDeletions: List<GrammarResult.Deletion>?,

    @SerializedName("guided_speaking_replaces")
    val guidedSpeakingReplaces: List<GrammarResult.Replace>?,

    @SerializedName("guided_speaking_equals")
    val guidedSpeakingEquals: List<GrammarResult.Equal>?,

    @SerializedName("guided_speaking_recognized_sentence_list")
    val guidedSpeakingRecognizedSentenceList: List<String>?,

    @SerializedName("guided_speaking_improved_sentence_list")
    val guidedSpeakingImprovedSentenceList: List<String>?,
)

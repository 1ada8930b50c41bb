/*
 * Carries one regular-chat phrase attempt: phrase id and difficulty, recognized text, quality,
 * media and intonation image paths, and optional pronunciation, phoneme, challenge and grammar
 * data.
 */
package com.alralia.alralia.modules.chatpractice.services

import com.alralia.alralia.networking.model.pronunciation.PronunciationResult
import com.alralia.alralia.services.grammar.model.GrammarResult

/**
 * The four nullable fields can be null when that data is absent, so readers must null-check them.
 */
data class RegularChatProgressRequestParams(
    val phraseId: Int,
    val chatDifficulty: String,
    val recognizedString: String,
    val quality: Float,
    val audioPath: String,
    val videoPath: String,
    val previewPath: String,
    val intonationImagePath: String,
    val pronunciationResult: List<PronunciationResult>?,
    val phonemesProbabilities: List<Float>?,
    val challengeId: Int?,
    val grammarResult: GrammarResult?
)

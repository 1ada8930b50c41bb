/*
 * Bundles one free-speaking chat turn: the recorded media paths, recognized text, an optional
 * grammar result, a quality score and the active goal ids.
 */
package com.alralia.alralia.modules.chatpractice.services

import com.alralia.alralia.services.grammar.model.GrammarResult

data class FreeSpeakingChatProgressRequestParams(
    val chatId: Int,
    val audioPath: String,
    val videoPath: String,
    val previewPath: String,
    val recognizedString: String,
    val grammarResult: GrammarResult?,
    val quality: Float,
    val activeGoals: List<Int>
)

/*
 * Pairs a network phrase model with its processed pronunciation result, which starts null and can
 * be reassigned later.
 */
package com.alralia.alralia.modules.pronunciation.model

import com.alralia.alralia.networking.model.pronunciation.PronunciationPhrase
import com.alralia.alralia.services.pronunciation.model.ProcessedPronunciationResult

data class PronunciationPhraseItem(
    val model: PronunciationPhrase,
    var processedResult: ProcessedPronunciationResult? = null
)

/*
 * Holds one parsed grammar detail: its explanation text and pairs of wrong and correct text.
 */
package com.alralia.alralia.services.grammardetails.model

data class GrammarDetailsItem(
    val explanations: String,
    val corrections: List<Correction>
) {
    data class Correction(
        val correct: String,
        val wrong: String
    )
}

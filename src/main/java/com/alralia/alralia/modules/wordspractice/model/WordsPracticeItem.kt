/*
 * Pairs an exercise kind with its payload and a translations flag. getContentString turns the
 * payload into one labeled line of text, and the kind decides which fields go into it.
 */
package com.alralia.alralia.modules.wordspractice.model

import com.alralia.alralia.networking.model.words.WordsPracticeItemData

data class WordsPracticeItem (
    val kind: WordsPracticeItemKind,
    val data: WordsPracticeItemData,
    val translationsEnabled: Boolean
) {
    /**
     * Only the two speak kinds use recognizedText; every other kind ignores it.
     */
    fun getContentString(recognizedText: String): String {
        // This is a when expression over an enum, so it must be exhaustive: a new kind will not
        // compile until it gets a branch here.
        return when (kind) {
            WordsPracticeItemKind.TRANSLATE_SINGLE_CHOICE -> "options: ${this.data.options.joinToString(", ") { it.word }}"
            WordsPracticeItemKind.LISTEN_SINGLE_CHOICE -> "options: ${this.data.options.joinToString(", ") { it.word }}"
            WordsPracticeItemKind.FILL_IN_BLANKS -> "sentence: ${this.data.sentence}, options: ${this.data.options.joinToString(", ") { it.word }}"
            WordsPracticeItemKind.LISTEN_PUZZLE -> "correct: ${this.data.sentence}, options: ${this.data.options.joinToString(", ") { it.word }}"
            WordsPracticeItemKind.TRANSLATE_PUZZLE -> "exercise: ${this.data.translation}, correct: ${this.data.sentence}, options: ${this.data.options.joinToString(", ") { it.word }}"
            // Words and translations come out as two comma-joined lists in the same order. A null
            // translation becomes empty text, so translations "a" and null give "translations: a,
            // ".
            WordsPracticeItemKind.TRANSLATE_PAIRS, WordsPracticeItemKind.LISTEN_PAIRS -> "options: ${this.data.options.joinToString(", ") { it.word }}, translations: ${this.data.options.joinToString(", ") { it.translation ?: "" }}"
            WordsPracticeItemKind.READ_SPEAK -> "text: ${this.data.sentence}, translation: ${this.data.translation}, recognized: $recognizedText"
            WordsPracticeItemKind.TRANSLATE_SPEAK -> "text: ${this.data.word}, translation: ${this.data.translation}, recognized: $recognizedText"
        }
    }
}

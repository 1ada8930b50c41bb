/*
 * Holds one comparison between a recognized sentence and its corrected form, read through Gson's
 * field names, and maps its edit ranges onto word positions. The insert, deletion and replace
 * entries hold word-index ranges. getMistakeIndices resolves the recognized-side ranges against
 * the sentence passed to it, and getImprovedIndices resolves the improved-side ranges against
 * correctedSentence.
 */
package com.alralia.alralia.services.grammar.model

import com.google.gson.annotations.SerializedName
import com.alralia.alralia.extensions.getWordIndices
import com.alralia.alralia.networking.model.practice.WordIndex

data class GrammarResult(
    val similarity: Float,
    @SerializedName("corrected_sentence") val correctedSentence: String,
    val inserts: List<Insert>,
    val deletions: List<Deletion>,
    val replaces: List<Replace>,
    val equals: List<Equal>,
    @SerializedName("recognized_sentence_list") val recognizedSentenceList: List<String>,
    @SerializedName("improved_sentence_list") val improvedSentenceList: List<String>,
    val nativeness: Nativeness?,
    @SerializedName("task") val phraseMeaningTasks: List<Int>?,
) {

    /**
     * Equal entries do not count, so a result holding only equals is correct.
     */
    fun isCorrectGrammar(): Boolean {
        return inserts.isEmpty() && deletions.isEmpty() && replaces.isEmpty()
    }

    /**
     * Returns indices (for [recognizedSentence]) of mistake positions (delete or replace)
     */
    fun getMistakeIndices(recognizedSentence: String): List<WordIndex> {
        val mistakesIndices = mutableListOf<WordIndex>()
        val recognizedIndices = recognizedSentence.getWordIndices()

        // Deletions come before replaces, so the output is not sorted by position, and overlapping
        // ranges yield the same word more than once.
        val ranges = deletions.map { it.recognized } + replaces.map { it.recognized }

        ranges.forEach { range ->
            for (i in range.start until range.end) {
                // Indices past the word list are skipped silently; for example, a range from 3 to
                // 5 over a three-word sentence adds nothing.
                if (i >= 0 && i < recognizedIndices.size) {
                    mistakesIndices += recognizedIndices[i]
                }
            }
        }

        return mistakesIndices
    }

    fun getImprovedIndices(): List<WordIndex> {
        val improvedIndices = mutableListOf<WordIndex>()
        val improvedWordsIndices = correctedSentence.getWordIndices()

        // Inserts have no recognized range, so only their improved side is mapped here.
        val ranges = inserts.map { it.improved } + replaces.map { it.improved }

        ranges.forEach { improvedRange ->
            for (i in improvedRange.start until improvedRange.end) {
                if (i >= 0 && i < improvedWordsIndices.size) {
                    improvedIndices += improvedWordsIndices[i]
                }
            }
        }

        return improvedIndices
    }

    data class Insert(
        @SerializedName("recognized_insert_position") val recognizedInsertPosition: Int,
        val improved: Range
    )

    data class Deletion(
        val recognized: Range
    )

    data class Replace(
        val recognized: Range,
        val improved: Range
    )

    data class Equal(
        val recognized: Range,
        val improved: Range
    )

    /**
     * End is exclusive: start 1 and end 3 cover words 1 and 2.
     */
    data class Range(
        val start: Int,
        val end: Int, // non-included
        val length: Int
    )

    data class Nativeness(
        val level: String,
        val native: Boolean,
        @SerializedName("native_phrase") val nativePhrase: String,
        @SerializedName("user_phrase") val userPhrase: String
    ) {
        fun isCorrect(): Boolean {
            // An empty nativePhrase counts as correct even when native is false.
            return native || nativePhrase.isEmpty()
        }
    }
}

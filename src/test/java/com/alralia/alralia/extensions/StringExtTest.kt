package com.alralia.alralia.extensions

import com.alralia.alralia.networking.model.practice.WordIndex
import com.alralia.alralia.networking.model.practice.merged
import org.junit.Assert.assertEquals
import org.junit.Test

/** The word matching that pronunciation and practice scoring rest on. */
class StringExtTest {

    @Test
    fun closestPhraseIsChosenByEditDistance() {
        assertEquals(3, "kitten".levenshteinDist("sitting"))
        assertEquals(Pair(1, 1), "hello".bestLevenshteinScore(listOf("yellow", "hallo", "hullo")))
        assertEquals(Pair(-1, -1), "hello".bestLevenshteinScore(emptyList()))
    }

    @Test
    fun recognizedWordsClaimEachTextWordOnce() {
        val indices = "Go, go now".getRecognizedWordsIndices("go go")
        assertEquals(listOf(0, 3), indices.map { it.start })
        assertEquals(listOf(WordIndex(0, 6)), indices.merged)
        assertEquals(emptyList<WordIndex>(), "Go now".getRecognizedWordsIndices("stop"))
        // A recognizer's masked word is matched as it is, not read as a pattern.
        assertEquals(1, "Oh f*** it".getRecognizedWordsIndices("f***").size)
    }
}

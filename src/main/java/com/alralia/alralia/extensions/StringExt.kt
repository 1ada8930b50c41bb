/*
 * Text utilities for comparing recognized words with a target sentence: edit-distance scoring,
 * locating recognized words in the target as character ranges, and stripping phonetic marks and
 * punctuation. The WordIndex ranges produced here are the kind the TextView setText helper colors.
 */
package com.alralia.alralia.extensions

import com.alralia.alralia.networking.model.practice.WordIndex

import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Returns (index, distance) of the closest list element. Ties keep the earlier element, and an
 * empty list yields (-1, -1); e.g. "cat" against ["dog", "bat"] gives (1, 1).
 */
fun String.bestLevenshteinScore(list: List<String>): Pair<Int, Int> = list.foldIndexed(Pair(-1, -1)) {
        index, best, element ->
    val levenshteinDist = levenshteinDist(element)
    if (best.first == -1 || levenshteinDist < best.second) Pair(index, levenshteinDist) else best
}

/**
 * Two-row dynamic programming: v0 holds the finished row for the previous character of s2 against
 * every prefix of this string, and v1 is the row being filled, so memory grows with m only. With
 * s2 empty the loop never runs and the result is m.
 */
fun String.levenshteinDist(s2: String): Int {
    val s1 = this
    val m = s1.length
    val n = s2.length
    if (m == 0) {
        return n
    }

    var v0 = Array(m + 1) { i -> i }
    var v1 = Array(m + 1) { 0 }

    for (i in 1..n) {
        v1[0] = i

        for (j in 1..m) {
            val cost = if (s1[j - 1] == s2[i - 1]) 0 else 1
            // The three candidates are the delete, insert and match-or-substitute steps, and the
            // substitution is free when the characters are equal.
            v1[j] = minOf(
                    v0[j] + 1,
                    v1[j - 1] + 1,
                    v0[j - 1] + cost)
        }

        // After the swap v0 holds the finished row, which is why the result is read from v0[m].
        val vTmp = v0
        v0 = v1
        v1 = vTmp
    }

    return v0[m]
}

/**
 * For each recognized word, scans the target words left to right and claims the first unclaimed
 * one that matches directly or through its alternative spellings in recognitionWords, adding that
 * word's character range. Each target word is claimed at most once, a recognized word with no
 * match adds nothing, and results follow the order of the recognized text.
 */
fun String.getRecognizedWordsIndices(recognizedText: String, recognitionWords: Map<String, List<String>> = mapOf()): MutableList<WordIndex> {
    val result = mutableListOf<WordIndex>()
    val matchedTotWordsIndices = mutableListOf<Int>()

    val wordsRec: Array<String> = recognizedText.lowercase(Locale.getDefault())
        .split(" ")
        .dropLastWhile { it.isEmpty() }
        .toTypedArray()
    // Curly apostrophes in the target are straightened so they compare equal to recognized words
    // that use '.
    val wordsTot: Array<String> = lowercase(Locale.getDefault())
        .replace("’", "'")
        .split(" ")
        .dropLastWhile { it.isEmpty() }
        .toTypedArray()

    for (wordRec in wordsRec) {
        // Quoting makes regex metacharacters match literally, and with matches() the outer groups
        // let a target token carry one extra non-word character at each end, such as a quote.
        val patternRec: Pattern =
            Pattern.compile("""(\W|^)(${Pattern.quote(wordRec)})(\W|$)""")
        var hasFound = false

        var wordStartTot = 0
        var wordEndTot: Int
        for ((indexTot, wordTot) in wordsTot.withIndex()) {
            wordEndTot = wordStartTot + wordTot.length

            if (!hasFound && !matchedTotWordsIndices.contains(indexTot)) {
                // Punctuation is stripped only for comparison, while the offsets still use the
                // unstripped word length.
                val wordTotComparable = wordTot.replace("[.,:;?!]".toRegex(), "")
                var sameWord: Boolean = patternRec.matcher(wordTotComparable).matches()
                // Fall back to the alternative spellings mapped to this word
                if (!sameWord && recognitionWords.containsKey(wordTotComparable)) {
                    for (altWord in recognitionWords[wordTotComparable] ?: emptyList()) {
                        if (patternRec.matcher(altWord).matches()) {
                            sameWord = true
                            break
                        }
                    }
                }

                if (sameWord) {
                    // When text remains past wordEndTot the end grows by one, a word ending
                    // exactly at the string end keeps its range, and an end past the string adds
                    // nothing.
                    if (length > wordEndTot) {
                        result.add(WordIndex(wordStartTot, wordEndTot + 1))
                        matchedTotWordsIndices.add(indexTot)
                        hasFound = true
                    } else if (length == wordEndTot) {
                        result.add(WordIndex(wordStartTot, wordEndTot))
                        matchedTotWordsIndices.add(indexTot)
                        hasFound = true
                    }
                }
            }
            wordStartTot += wordTot.length
            // The space is added only after words other than the first, so later starts sit on the
            // preceding space; e.g. "hi there" gives (0,3) for "hi " and (2,8) for " there".
            if (indexTot != 0) wordStartTot += 1 // Compensate for spaces
        }
    }

    return result
}

/**
 * Strips IPA stress marks and parentheses, then collapses runs of whitespace into one space and
 * trims.
 */
val String.cleaned: String
    get() {
        return this
            .replace("ˈ", "", false)
            .replace("ˌ", "", false)
            .replace("(", "", false)
            .replace(")", "", false)
            .replace("\\s{2,}".toRegex(), " ")
            .trim()
    }

fun String.getWordIndices(): List<WordIndex> {
    // The \b anchors keep leading and trailing punctuation out of each range, e.g. "(hi)" gives
    // start 1 and end 3.
    val pattern = Pattern.compile("""\b\S+\b""")
    val matcher: Matcher = pattern.matcher(this)
    val result = mutableListOf<WordIndex>()
    while (matcher.find()) {
        result.add(WordIndex(start = matcher.start(), end = matcher.end()))
    }
    return result
}

/**
 * Removes ASCII punctuation except the apostrophe, so contractions such as don't stay intact.
 */
val String.noPunctuation get() = replace("""[\p{Punct}&&[^']]""".toRegex(), "")

/*
 * Declares the recognizer contract and, in its companion, turns a transcription plus per-symbol
 * confidence values into correct, incorrect and error index ranges and a score.
 * processRecognitionResult numbers every character, drops stress and separator marks, classifies
 * each remaining non-space symbol against sensitivity, and passes each class through merged. When
 * target patterns match the transcription, only matches lying inside a classified range are kept
 * and the score is measured against the total matched length; otherwise the whole transcription is
 * scored. In both branches red length counts fully and yellow length counts half.
 */
package com.alralia.alralia.services.pronunciation

import com.alralia.alralia.networking.model.practice.WordIndex
import com.alralia.alralia.networking.model.practice.merged
import com.alralia.alralia.services.pronunciation.model.ProcessedPronunciationResult
import com.alralia.alralia.services.pronunciation.model.PronunciationResponse

interface PronunciationServiceType {

    /**
     * Both callbacks have empty default bodies, so an implementer overrides only the ones it
     * needs.
     */
    interface PronunciationListener {
        fun pronunciationOnRecognized(response: PronunciationResponse, filePath: String) {}
        fun pronunciationOnError(exception: Exception) {}
    }

    fun setServerUrl(url: String)
    fun recognize(filepath: String, target: String)
    fun setListener(listener: PronunciationListener)
    fun cancel()
    fun setIsBeginnerModel(value: Boolean)

    companion object {
        // These characters get no range and take no slot in the results list.
        private val SKIP_SYMBOLS = listOf('.', 'ˈ', 'ˌ', '·')
        const val OUTPUT_FILE_NAME = "pronunciation.wav"

        // Default endpoint that PronunciationService uses when no URL or an empty URL is set.
        const val SERVICE_PATH = "http://203.0.113.10:81"

        const val SERVICE_USER_NAME = "<service-user>"
        const val SERVICE_PASSWORD = "<service-password>"

        // results[i] belongs to the i-th character left after SKIP_SYMBOLS, spaces included, and a
        // missing entry counts as 0; for "aˈb" with results [0, 0.3] and sensitivity 50, "a" (0)
        // is green and "b" (30 < 50) is yellow.
        fun processRecognitionResult(transcription: String, sensitivity: Int, results: List<Float>, targetSymbols: List<String> = listOf()): ProcessedPronunciationResult {

            val recognizedGreenWordIndexes = mutableListOf<WordIndex>()
            val recognizedYellowWordIndexes = mutableListOf<WordIndex>()
            val recognizedRedWordIndexes = mutableListOf<WordIndex>()

            // Advanced for skipped characters too, so each WordIndex stays in transcription
            // offsets: in "aˈb", "b" gets WordIndex(2, 3).
            var index = -1
            val symbolIndexes = transcription.mapNotNull { char ->
                val i = ++index
                if (char !in SKIP_SYMBOLS) {
                    Pair(char, WordIndex(i, i + 1))
                } else {
                    null
                }
            }

            symbolIndexes.forEachIndexed { i, pair ->
                if (pair.first != ' ') {
                    // Scaled to 0–100 to compare with sensitivity; exactly 0 is always green, and
                    // any value at or above sensitivity is red.
                    val symbolConfidence = (results.getOrNull(i) ?: 0f) * 100f
                    when {
                        symbolConfidence == 0f -> {
                            recognizedGreenWordIndexes.add(pair.second)
                        }
                        symbolConfidence < sensitivity -> {
                            recognizedYellowWordIndexes.add(pair.second)
                        }
                        symbolConfidence >= sensitivity -> {
                            recognizedRedWordIndexes.add(pair.second)
                        }
                    }
                }
            }

            var greenMerged = recognizedGreenWordIndexes.merged.toMutableList()
            var yellowMerged = recognizedYellowWordIndexes.merged.toMutableList()
            var redMerged = recognizedRedWordIndexes.merged.toMutableList()

            // Each target string is compiled as a regex, so its special characters take effect;
            // range.last + 1 makes the end exclusive, so "ab" in "xab" gives WordIndex(1, 3).
            val targetItemIndexes = targetSymbols.map { it.toRegex() }.map { regex ->
                regex.findAll(transcription).map { WordIndex(it.range.first, it.range.last + 1)}.toList()
            }.flatten()

            if (targetSymbols.isNotEmpty() && targetItemIndexes.isNotEmpty()) {
                val filteredGreen = mutableListOf<WordIndex>()
                val filteredYellow = mutableListOf<WordIndex>()
                val filteredRed = mutableListOf<WordIndex>()
                // A match is added to a class once for each range of that class that contains it,
                // so it can land in several lists.
                targetItemIndexes.forEach { wordIndex ->
                    greenMerged.forEach {
                        if (it.contains(wordIndex)) {
                            filteredGreen.add(wordIndex)
                        }
                    }
                    redMerged.forEach {
                        if (it.contains(wordIndex)) {
                            filteredRed.add(wordIndex)
                        }
                    }
                    yellowMerged.forEach {
                        if (it.contains(wordIndex)) {
                            filteredYellow.add(wordIndex)
                        }
                    }
                }
                var filteredRedLength = 0
                filteredRed.forEach { wordIndex ->
                    filteredRedLength += (wordIndex.end - wordIndex.start)
                }

                var filteredYellowLength = 0
                filteredYellow.forEach { wordIndex ->
                    filteredYellowLength += (wordIndex.end - wordIndex.start)
                }

                // Example: targets spanning 4 characters with 2 red and 2 yellow give 2 + 1 = 3
                // and a score of 75.
                val oofWeight = filteredRedLength + (filteredYellowLength * 0.5f)

                var targetItemsLength = 0
                targetItemIndexes.forEach { wordIndex ->
                    targetItemsLength += (wordIndex.end - wordIndex.start)
                }

                var pronunciationRate = ((oofWeight / targetItemsLength) * 100f)
                // A zero total target length can give 0/0, and that NaN is reported as 0.
                if (pronunciationRate.isNaN()) {
                    pronunciationRate = 0f
                }

                return ProcessedPronunciationResult(
                    transcription = transcription,
                    correctIndices = filteredGreen,
                    errorIndices = filteredRed,
                    incorrectIndices = filteredYellow,
                    score = pronunciationRate
                )
            } else {
                // Taken when no targets were given or none matched; the divisor is the count of
                // kept non-space symbols.
                var filteredRedLength = 0
                redMerged.forEach { wordIndex ->
                    filteredRedLength += (wordIndex.end - wordIndex.start)
                }

                var filteredYellowLength = 0
                yellowMerged.forEach { wordIndex ->
                    filteredYellowLength += (wordIndex.end - wordIndex.start)
                }

                // Example: 4 such symbols with red length 1 and yellow length 2 give (1 + 1) / 4 *
                // 100 = 50; an empty transcription gives NaN, reset to 0.
                var oofPercentage = ((filteredRedLength + (filteredYellowLength * 0.5f)) / symbolIndexes.filter { it.first != ' ' }.size) * 100f
                if (oofPercentage.isNaN()) {
                    oofPercentage = 0f
                }

                return ProcessedPronunciationResult(
                    transcription = transcription,
                    correctIndices = greenMerged,
                    errorIndices = redMerged,
                    incorrectIndices = yellowMerged,
                    score = oofPercentage
                )
            }
        }
    }
}

/*
 * Wraps one transcription symbol with its audio and video references, a mutable index range and a
 * recognition state, and is built from a network element.
 */
package com.alralia.alralia.modules.pronunciationdetails.model

import com.alralia.alralia.networking.model.practice.WordIndex
import com.alralia.alralia.networking.model.pronunciation.TranscriptionElement

class TranscriptionElementItem(
    val symb: String,
    val audio: String,
    val watchVideoId: Int,
    val watchVideoCover: String,
    val watchImageCover: String,
    var startIndex: Int = 0,
    var endIndex: Int = 0,
    var recognitionState: RecognitionState = RecognitionState.NONE
) {

    enum class RecognitionState {
        CORRECT,
        ERROR,
        INCORRECT,
        NONE
    }

    /**
     * True when any range fully contains this element's range, inclusive at both ends: range 2..5
     * contains 3..5 but not 1..4. An empty list gives false.
     */
    fun isIn(indices: List<WordIndex>): Boolean {
        return indices.any {
            it.start <= startIndex && it.end >= endIndex
        }
    }

    companion object {
        /**
         * Null cover strings become empty, and the range and state keep their defaults of 0, 0 and
         * NONE.
         */
        fun createFromModel(element: TranscriptionElement): TranscriptionElementItem {
            return TranscriptionElementItem(
                symb = element.symb,
                audio = element.audio,
                watchVideoId = element.watchVideoId,
                watchVideoCover = element.watchVideoCover.orEmpty(),
                watchImageCover = element.watchImageCover.orEmpty()
            )

        }
    }
}

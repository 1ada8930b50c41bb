/*
 * Turns a tap on the text into the whitespace-separated word under it. The touch listener stores
 * the press coordinates on ACTION_DOWN, but only while a word listener is registered. On ACTION_UP
 * it calls performClick, which runs the click listener set in init. That listener maps the stored
 * point to a character offset, widens it to word bounds, drops one trailing punctuation mark and
 * hands the word and its position to the callback. Because the touch listener returns true for
 * every event, the TextView's own touch handling never runs.
 */
package com.alralia.alralia.components

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import com.alralia.alralia.extensions.performHapticFeedback

/* adds only one operation:
    When pressing on a text,
    it recognize specific word under a cursor.
 */
class WordClickableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * These stay null until the first press with a listener set; the click handler then falls back
     * to the point 0,0.
     */
    private var lastXClickPosition: Float? = null
    private var lastYClickPosition: Float? = null
    private var wordClickListener: ((word: String, wordIndex: Int) -> Unit)? = null

    private data class ClickResult(
        val word: String,
        val index: Int,
    )

    fun setWordClickListener(listener: (word: String, wordIndex: Int) -> Unit) {
        wordClickListener = listener
    }

    init {
        setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (wordClickListener != null) {
                        lastXClickPosition = event.x
                        lastYClickPosition = event.y
                    }
                }
                MotionEvent.ACTION_UP -> {
                    view.performClick()
                }
            }
            true
        }
        setOnClickListener {
            wordClickListener?.let { listener: (String, Int) -> Unit ->
                performHapticFeedback()
                val xTouch: Float = lastXClickPosition ?: 0f
                val yTouch: Float = lastYClickPosition ?: 0f
                val touchOffset: Int = getOffsetForPosition(xTouch, yTouch)
                val clickResult: ClickResult = findWordForRightHanded(touchOffset)
                if (clickResult.word.isNotEmpty()) {
                    listener.invoke(clickResult.word, clickResult.index)
                }
            }
        }
    }

    /**
     * Scans left and right from the offset to the nearest space or newline, clamping at the text
     * ends. It then drops one trailing , . ! ? : or ; and trims the slice. For "Hi there, you"
     * tapped at offset 5, the start stops at the space at 2 and the end at the space at 9. The
     * comma pulls the end back to 8, giving "there" with index 1, the count of words before it.
     */
    private fun findWordForRightHanded(originalOffset: Int): ClickResult {
        var offset: Int = originalOffset
        // A tap past the last character yields text.length, so stepping back selects the final
        // word.
        if (text.length == offset) {
            offset--
        }
        if (offset > 0 && text.getOrNull(offset) == ' ') {
            offset--
        }
        var startOffset: Int = offset

        while (true) {
            try {
                if (text[startOffset] == ' ' || text[startOffset] == '\n') {
                    break
                } else {
                    startOffset--
                }
            } catch (e: StringIndexOutOfBoundsException) {
                startOffset = 0
                break
            }
        }
        while (true) {
            try {
                if (text[offset] == ' ' || text[offset] == '\n') {
                    break
                } else {
                    offset++
                }
            } catch (e: StringIndexOutOfBoundsException) {
                offset = text.length
                break
            }
        }

        offset = if (text.getOrNull(offset - 1) == ',' ||
            text.getOrNull(offset - 1) == '.' ||
            text.getOrNull(offset - 1) == '!' ||
            text.getOrNull(offset - 1) == '?' ||
            text.getOrNull(offset - 1) == ':' ||
            text.getOrNull(offset - 1) == ';'
        ) {
            offset - 1
        } else {
            offset
        }

        // Any failure gives an empty word, which the click handler ignores.
        return try {
            val word: String = text.subSequence(startOffset, offset).toString().trim()
            val previousText: String = text.subSequence(0, startOffset).toString().trim()
            var wordIndex = 0
            if (previousText.isNotEmpty()) {
                wordIndex = previousText.split(Regex("[ \n]+")).size
            }
            ClickResult(word, wordIndex)
        } catch (e: Exception) {
            ClickResult("", -1)
        }
    }
}

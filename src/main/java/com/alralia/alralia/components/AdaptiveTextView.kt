/*
 * Shrinks the text so its longest whitespace-separated word fits on one line, stopping at a
 * minimum size. The minimum comes from the autoSizeMinTextSize attribute and is 8 by default. New
 * text and size changes each start an adjustment pass, but isTextAdjusted blocks further passes
 * once the text has been shrunk, until setText clears it.
 */
package com.alralia.alralia.components

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.alralia.alralia.R

class AdaptiveTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var minTextSize = 8f
    /**
     * Set only when a pass actually shrinks the text, so text that already fit is checked again on
     * the next size change.
     */
    private var isTextAdjusted = false

    init {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(
                it,
                R.styleable.AdaptiveTextView,
                defStyleAttr,
                0
            )
            minTextSize = typedArray.getDimension(R.styleable.AdaptiveTextView_autoSizeMinTextSize, 8f)
            typedArray.recycle()
        }
    }

    // Shrinks the text until the longest word fits on one line or the minimum size is reached
    private fun adjustTextSize() {
        if (isTextAdjusted) return

        // Posting defers the measurement until after layout, so measuredWidth reflects the new
        // size.
        post {
            val maxWidth = measuredWidth - paddingLeft - paddingRight
            val longestWord = findLongestWord()

            if (longestWord != null && paint.measureText(longestWord) > maxWidth) {
                var textSize = textSize

                while (paint.measureText(longestWord) > maxWidth && textSize > minTextSize) {
                    // The size drops one pixel per step, e.g. 20 px text whose longest word is too
                    // wide becomes 19, then 18, and so on until the word fits or the minimum is
                    // reached.
                    textSize--
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

                    if (textSize <= minTextSize) {
                        break
                    }
                }
                isTextAdjusted = true
            }
        }
    }

    private fun findLongestWord(): String? {
        val words = text.toString().split("\\s+".toRegex())
        return words.maxByOrNull { it.length }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        adjustTextSize()
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(text, type)
        isTextAdjusted = false
        adjustTextSize()
    }
}

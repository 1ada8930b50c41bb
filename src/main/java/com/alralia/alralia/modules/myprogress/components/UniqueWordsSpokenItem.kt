/*
 * A single statistics row showing a category label, a count, a total and a gradient progress bar.
 * The label and the bar drawable come from styled attributes once, at creation. setData then
 * writes both numbers and animates the bar to the count's share of the total.
 */
package com.alralia.alralia.modules.myprogress.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.alralia.alralia.R
import com.alralia.alralia.components.GradientProgress

class UniqueWordsSpokenItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val itemLabel: TextView
    private val itemValue: TextView
    private val itemTotal: TextView
    private val itemProgress: GradientProgress

    init {

        LayoutInflater.from(context).inflate(R.layout.unique_words_spoken_item, this, true)

        itemLabel = findViewById(R.id.itemLabel)
        itemValue = findViewById(R.id.itemValue)
        itemTotal = findViewById(R.id.itemTotal)
        itemProgress = findViewById(R.id.itemProgress)

        attrs?.let {
            val typedArray =
                context.obtainStyledAttributes(
                    attrs,
                    R.styleable.UniqueWordsSpokenItem,
                    defStyleAttr,
                    0
                )
            itemLabel.text = typedArray.getString(R.styleable.UniqueWordsSpokenItem_itemLabel)
            // When the drawable attribute is missing, the default 0 is passed to GradientProgress
            // unchanged.
            itemProgress.setGradientDrawable(
                typedArray.getResourceId(
                    R.styleable.UniqueWordsSpokenItem_itemProgressDrawable,
                    0
                )
            )
            typedArray.recycle()
        }
    }

    fun setData(value: Int, total: Int) {
        itemValue.text = value.toString()
        itemTotal.text = total.toString()
        // Example: value 30 and total 120 give 30f / 120 = 0.25, times 100 = 25, with 1000L as the
        // second argument. With total 0 the float division does not throw; it gives Infinity, or
        // NaN when value is also 0.
        itemProgress.setProgress((value.toFloat() / total) * 100, 1000L)
    }
}

/*
 * Frame layout holding a title that shrinks as its list scrolls. `onScrolled` maps the scroll
 * offset to a uniform scale between 0 and 1.
 */
package com.alralia.alralia.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.alralia.alralia.R
import com.alralia.alralia.helpers.UIHelper

class ScalingHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val titleTextView: TextView

    fun setTitleText(value: String) {
        titleTextView.text = value
    }

    fun onScrolled(currentOffset: Int) {
        if (context == null)
            return

        // The scroll range is 48dp plus the title's height. The scale reaches 0 once the offset is
        // 4/3 of this range.
        val maxOffset = UIHelper.dip2px(context, 48f).toFloat() + titleTextView.height
        // For example, with maxOffset 150 an offset of 100 gives 1 - 75/150 = 0.5, and an offset
        // of 250 gives a negative value that is clamped to 0.
        val scale = 1 - ((currentOffset * 0.75f) / maxOffset)
        val clampedScale = scale.coerceIn(0f, 1f)

        // A pivot at the bottom centre makes the title shrink toward its bottom edge while staying
        // horizontally centred.
        titleTextView.pivotX = titleTextView.width / 2f
        titleTextView.pivotY = titleTextView.height.toFloat()

        titleTextView.scaleX = clampedScale
        titleTextView.scaleY = clampedScale
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.scaling_header_view, this)
        titleTextView = findViewById(R.id.titleTextView)
    }
}

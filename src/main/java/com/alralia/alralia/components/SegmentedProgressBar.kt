/*
 * Horizontal row of equal-width segment views, one per step, each painted as passed, current or
 * normal. `initialize` stores the segment count, rebuilds the children and paints them.
 * `setProgress` only recolours existing children, so it has no effect until `initialize` has
 * created them.
 */
package com.alralia.alralia.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children
import com.alralia.alralia.R
import com.alralia.alralia.helpers.UIHelper

class SegmentedProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private var maxSegments: Int = 0
    private var progress: Int = 0

    init {
        // The -2dp padding on each side offsets the 2dp start and end margins of the outer
        // segments, so the first and last segments line up with the bar's own edges.
        setPadding(UIHelper.dip2px(context, -2f), 0, UIHelper.dip2px(context, -2f), 0)
    }

    fun initialize(maxSegments: Int, progress: Int = 0) {
        this.maxSegments = maxSegments
        this.progress = progress
        createSegments()
        setProgress(progress)
    }

    private fun createSegments() {
        removeAllViews()

        // A count of 0 or less gives an empty range and no segments.
        for (i in 1..maxSegments) {
            val segment = View(context)
            segment.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            val layoutParams = segment.layoutParams as LayoutParams
            // With a weight of 1 on every segment, the row's width is shared equally among them.
            layoutParams.weight = 1f
            layoutParams.marginStart = UIHelper.dip2px(context, 2f)
            layoutParams.marginEnd = UIHelper.dip2px(context, 2f)
            segment.layoutParams = layoutParams
            segment.setBackgroundResource(R.drawable.segmented_progress_bar_segment_normal)
            addView(segment)
        }
    }

    fun setProgress(progress: Int) {
        // The stored progress is clamped to the range 0 to maxSegments.
        if (progress >= this.maxSegments) {
            this.progress = this.maxSegments
        } else if (progress < 0) {
            this.progress = 0
        }
        // Segments before index progress-1 are drawn as passed, the one at progress-1 as current,
        // and the rest as normal. For a progress of 2 over 4 segments: indices 0, then 1 current,
        // then 2 and 3 normal.
        this.children.toList().forEachIndexed { i, view ->
            view.setBackgroundResource(if (i > progress - 1) R.drawable.segmented_progress_bar_segment_normal else if (i == progress - 1) R.drawable.segmented_progress_bar_segment_current else R.drawable.segmented_progress_bar_segment_passed)
        }
    }
}

/*
 * Lays out a horizontal RecyclerView as a slider, with a LinearSnapHelper snapping items into
 * place. Every layout and horizontal scroll shrinks and fades children by their distance from the
 * center. When scrolling settles, the child whose center is nearest getRecyclerViewCenterX() is
 * reported through onItemSelected. The RecyclerView is captured in onAttachedToWindow and must be
 * attached before onScrollStateChanged runs. smoothScrollToPosition uses a slower scroller that
 * aligns the target to the left edge.
 */
package com.alralia.alralia.components

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.min

class SliderLayoutManager(
    context: Context?, private val onItemSelected: (layoutPosition: Int) -> Unit
) : LinearLayoutManager(context) {
    private lateinit var recyclerView: RecyclerView
    /**
     * Starts at -1 so the first settled selection of a real position always fires the callback.
     */
    private var lastSelectedPosition = -1
    private val snapHelper = LinearSnapHelper()

    init {
        orientation = RecyclerView.HORIZONTAL
    }

    override fun onAttachedToWindow(view: RecyclerView?) {
        super.onAttachedToWindow(view)
        recyclerView = view!!
        snapHelper.attachToRecyclerView(recyclerView)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        super.onLayoutChildren(recycler, state)
        scaleDownView()
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        // Returns 0 (no scroll) if orientation was switched away from horizontal after init.
        return if (orientation == HORIZONTAL) {
            val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
            scaleDownView()
            scrolled
        } else 0
    }

    // Shrinks and fades each child by its distance from the horizontal center.
    private fun scaleDownView() {
        val mid = width / 2.0f
        // Distances are clamped at 95% of half the width. For width 1000, mid is 500 and d1 is
        // 475; a child centered at 737.5 is 237.5 away, a ratio of 0.5, giving scaleX 0.5, scaleY
        // 0.8 and alpha 0.5. At 475 or more it is fully transparent, with scaleX 0 and scaleY 0.6.
        val d1 = 0.95f * mid

        for (i in 0 until childCount) {
            // A null child ends the whole pass, leaving later children unscaled.
            val child = getChildAt(i) ?: return
            val childMid = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2.0f
            val d = min(d1, abs(mid - childMid))

            val scaleX = 1 - 1f * d / d1
            val scaleY = 1 - 0.4f * d / d1
            val alpha = 1 - 1f * d / d1

            child.scaleX = scaleX
            child.scaleY = scaleY
            child.alpha = alpha
        }
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            val recyclerViewCenterX = getRecyclerViewCenterX()
            // Starting at the RecyclerView width means a child must be closer than that to be
            // chosen; if none is, position stays -1, and -1 is reported when it differs from the
            // last selection.
            var minDistance = recyclerView.width
            val count = recyclerView.childCount
            var position: Int = -1

            for (i in 0 until count) {
                val child: View = recyclerView.getChildAt(i)
                val childCenterX: Int =
                    getDecoratedLeft(child) + (getDecoratedRight(child) - getDecoratedLeft(child)) / 2
                val newDis = abs(childCenterX - recyclerViewCenterX)
                if (newDis < minDistance) {
                    minDistance = newDis
                    position = recyclerView.getChildLayoutPosition(child)
                }
            }

            // The callback fires only when the selection changes, not on every idle state.
            if (lastSelectedPosition != position) {
                lastSelectedPosition = position
                onItemSelected(position)
            }
        }
    }

    private fun getRecyclerViewCenterX(): Int {
        return (recyclerView.right - recyclerView.left) / 2 + recyclerView.left
    }

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int
    ) {
        val smoothScroller: LinearSmoothScroller =
            object : LinearSmoothScroller(recyclerView!!.context) {
                override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                    // Milliseconds per pixel: at 480 dpi this is about 0.21 ms, so 1000 px takes
                    // about 208 ms.
                    return 100f / displayMetrics.densityDpi
                }

                override fun getHorizontalSnapPreference(): Int {
                    // Aligns the target item's left edge with the RecyclerView's left edge rather
                    // than choosing the nearest edge.
                    return SNAP_TO_START
                }
            }
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }
}

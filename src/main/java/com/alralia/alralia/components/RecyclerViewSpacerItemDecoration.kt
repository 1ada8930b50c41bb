package com.alralia.alralia.components

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts spacing (pixels) between vertically neighbouring items, that is between the rows of a
 * vertical list or grid, and horizontalSpacing between horizontally neighbouring ones, the items of
 * a horizontal list or the columns of a grid. includeEdge adds the same gaps before the first and
 * after the last row or item. hasHeader leaves the item at position 0 without gaps and counts the
 * list from position 1.
 */
class RecyclerViewSpacerItemDecoration(
    private val spacing: Int = 0,
    private val horizontalSpacing: Int = 0,
    private val includeEdge: Boolean = false,
    private val hasHeader: Boolean = false,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION || (hasHeader && position == 0)) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val firstPosition = if (hasHeader) 1 else 0
        val lastPosition = state.itemCount - 1

        val layoutManager = parent.layoutManager
        val firstRow: Boolean
        val lastRow: Boolean
        var start = 0
        var end = 0
        if (layoutManager is GridLayoutManager) {
            val lookup = layoutManager.spanSizeLookup
            val columns = layoutManager.spanCount
            val column = lookup.getSpanIndex(position, columns)
            val columnEnd = column + lookup.getSpanSize(position)
            val row = lookup.getSpanGroupIndex(position, columns)
            firstRow = row == lookup.getSpanGroupIndex(firstPosition, columns)
            lastRow = row == lookup.getSpanGroupIndex(lastPosition, columns)
            // Shares the column gaps so that every column keeps the same width. Example with 3
            // columns and 30px: without edges the columns get (0, 20), (10, 10), (20, 0).
            if (includeEdge) {
                start = horizontalSpacing - column * horizontalSpacing / columns
                end = columnEnd * horizontalSpacing / columns
            } else {
                start = column * horizontalSpacing / columns
                end = horizontalSpacing - columnEnd * horizontalSpacing / columns
            }
        } else if (layoutManager is LinearLayoutManager && layoutManager.orientation == RecyclerView.HORIZONTAL) {
            // A horizontal list is a single row.
            firstRow = true
            lastRow = true
            start = if (position > firstPosition || includeEdge) horizontalSpacing else 0
            end = if (position == lastPosition && includeEdge) horizontalSpacing else 0
        } else {
            // Vertical lists and any other layout: each item is a row of its own.
            firstRow = position == firstPosition
            lastRow = position == lastPosition
        }

        val top = if (!firstRow || includeEdge) spacing else 0
        val bottom = if (lastRow && includeEdge) spacing else 0
        // Start and end follow the reading direction, as the layout managers mirror in RTL.
        if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            outRect.set(end, top, start, bottom)
        } else {
            outRect.set(start, top, end, bottom)
        }
    }
}

/*
 * Density conversions, a view offset, time formatting and an aspect-preserving fit helper for
 * layout code.
 */
package com.alralia.alralia.helpers

import android.content.Context
import android.view.View

object UIHelper {


    @JvmStatic
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest value: 10 dp at density 2.625 is
        // 26.25 + 0.5, giving 26.
        return (dpValue * scale + 0.5f).toInt()
    }

    @JvmStatic
    fun px2dip(context: Context, pxValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    @JvmStatic
    fun getRelativeTop(theView: View, topView: View): Int {
        // Sums top offsets up the parent chain; topView must be an ancestor, or the cast fails at
        // the root.
        return if (theView.parent == topView) {
            theView.top
        } else {
            theView.top + getRelativeTop(theView.parent as View, topView)
        }
    }

    @JvmStatic
    fun formatSecondsTo_mm_ss(durationInSeconds: Int): String {
        val minutes = durationInSeconds / 60
        val seconds = durationInSeconds % 60
        // 125 seconds gives "2:05"; minutes are not padded and may go above 59.
        return "$minutes:${if (seconds < 10) "0$seconds" else "$seconds"}"
    }

    fun calculateSizeToFit(originalWidth: Int, originalHeight: Int, maxWidth: Int, maxHeight: Int) : Pair<Int, Int> {
        val aspectRatio = originalWidth.toFloat() / originalHeight.toFloat()

        var (newWidth, newHeight) = Pair(originalWidth, originalHeight)

        // Width is clamped first, then height, each keeping the ratio: 400x300 in a 200x200 box
        // becomes 200x150.
        if (newWidth > maxWidth) {
            newWidth = maxWidth
            newHeight = (newWidth / aspectRatio).toInt()
        }
        if (newHeight > maxHeight) {
            newHeight = maxHeight
            newWidth = (newHeight * aspectRatio).toInt()
        }

        return Pair(newWidth, newHeight)
    }
}

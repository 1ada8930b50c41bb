/*
 * Turns grayscale on or off for an ImageView: true sets a zero-saturation color-matrix filter, and
 * false clears the filter.
 */
package com.alralia.alralia.extensions

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.widget.ImageView

fun ImageView.grayScale(value: Boolean) {
    val matrix: ColorMatrix?
    val filter: ColorMatrixColorFilter?
    if (value) {
        matrix = ColorMatrix()
        matrix.setSaturation(0F)
        filter = ColorMatrixColorFilter(matrix)
    } else {
        filter = null
    }
    colorFilter = filter
}

/*
 * Gets a Bitmap from a nullable Drawable. A BitmapDrawable returns its own bitmap, while a vector
 * drawable is drawn at its intrinsic size onto a new ARGB_8888 bitmap.
 */
package com.alralia.alralia.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.VectorDrawable

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

val Drawable?.bitmap: Bitmap?
    get() {
        var bitmap: Bitmap? = null

        // Null and every other drawable type match no branch and yield null.
        when (this) {
            is BitmapDrawable -> bitmap = this.bitmap
            is VectorDrawableCompat, is VectorDrawable -> {
                bitmap = Bitmap.createBitmap(
                    intrinsicWidth,
                    intrinsicHeight, Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(bitmap)
                setBounds(0, 0, canvas.width, canvas.height)
                draw(canvas)
            }
        }

        return bitmap
    }

/*
 * Scrolls a drawable endlessly to the left by showing two copies of it side by side. setDrawable
 * scales the drawable to the declared layout height and renders it into a bitmap. It then adds two
 * ImageViews holding that bitmap and calls play when autoPlay is set. play runs each copy's first
 * leg. After that, loopScrolling repeatedly moves a copy from behind the other one to just past
 * the left edge. stop cancels both animations, and detaching also clears the views and recycles
 * the bitmap.
 */
package com.alralia.alralia.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.graphics.drawable.toBitmap
import com.alralia.alralia.R

class AutoScrollingImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var duration: Long = 0
    private var layoutHeight: Int = 0
    private var autoPlay = true
    private var spacing: Int = 0

    private var bitmap: Bitmap? = null
    private var bitmapWidth: Float = 0f
    private var firstImage: ImageView? = null
    private var secondImage: ImageView? = null

    init {
        // Only a fixed layout_height is kept; match_parent and wrap_content come back negative and
        // are clamped to 0, which leaves the drawable at its own size.
        val layoutAttributes = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.layout_height))
        layoutHeight = layoutAttributes.getLayoutDimension(0, 0).coerceAtLeast(0)
        layoutAttributes.recycle()

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(
                it,
                R.styleable.AutoScrollingImageView,
                defStyleAttr,
                0
            )

            duration = typedArray.getInt(R.styleable.AutoScrollingImageView_duration, 0).toLong()
            autoPlay = typedArray.getBoolean(R.styleable.AutoScrollingImageView_autoPlay, true)
            spacing = typedArray.getDimensionPixelSize(R.styleable.AutoScrollingImageView_spacing, 0)

            typedArray.getDrawable(R.styleable.AutoScrollingImageView_autoScrollingDrawable)?.let { drawable ->
                setDrawable(drawable)
            }

            typedArray.recycle()
        }
    }

    fun setDrawable(drawable: Drawable) {
        val scaleFactor = if (layoutHeight != 0) {
            // E.g. with a layout height of 100, a drawable 200 wide and 50 tall gets factor 2 and
            // becomes a 400 by 100 bitmap.
            layoutHeight.toFloat() / drawable.intrinsicHeight
        } else {
            1f
        }

        val scaledWidth = drawable.intrinsicWidth * scaleFactor
        val scaledHeight = drawable.intrinsicHeight * scaleFactor

        bitmap = drawable.toBitmap(
            width = scaledWidth.toInt(),
            height = scaledHeight.toInt()
        )
        bitmapWidth = scaledWidth

        // Two copies of the image placed side by side scroll in turn to form a seamless loop
        bitmap?.let { bm ->
            firstImage = ImageView(context).apply {
                setImageBitmap(bm)
                layoutParams = LayoutParams(bm.width, bm.height)
                translationX = spacing.toFloat()
            }
            secondImage = ImageView(context).apply {
                setImageBitmap(bm)
                layoutParams = LayoutParams(bm.width, bm.height)
                // This leaves a gap of one spacing between the end of the first copy and the start
                // of the second.
                translationX = bm.width.toFloat() + spacing * 2f
            }

            addView(firstImage)
            addView(secondImage)

            if (autoPlay) {
                play()
            }
        }
    }

    fun play() {
        val width = bitmap?.width?.toFloat() ?: 0f

        // Both copies end this leg at minus one image width. They move at the same speed, since
        // the second covers twice the distance in twice the time. E.g. with width 400, spacing 10
        // and duration 1000, each moves 410 pixels per 1000 ms.
        startScrolling(firstImage, translate = -width - spacing, duration = duration)
        startScrolling(secondImage, translate = -2f * width - 2f * spacing, duration = duration * 2)
    }

    fun stop() {
        firstImage?.animate()?.cancel()
        secondImage?.animate()?.cancel()
    }

    private fun startScrolling(image: ImageView?, translate: Float, duration: Long) {
        image?.animate()
            ?.translationXBy(translate)
            ?.setDuration(duration)
            ?.setInterpolator(LinearInterpolator())
            ?.withLayer()
            ?.withEndAction { loopScrolling(image) }
    }

    private fun loopScrolling(image: ImageView?) {
        // When one copy finishes, the other sits at one spacing, so restarting here puts this copy
        // one width plus spacing behind it. It then travels to minus one width, keeping the loop
        // seamless.
        image?.translationX = bitmapWidth + 2f * spacing
        image?.animate()
            ?.translationXBy(-2f * bitmapWidth - 2f * spacing)
            ?.setDuration(duration * 2)
            ?.setInterpolator(LinearInterpolator())
            ?.withLayer()
            ?.withEndAction { loopScrolling(image) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
        firstImage?.apply {
            setImageBitmap(null)
        }
        secondImage?.apply {
            setImageBitmap(null)
        }
        // Both views drop the bitmap before it is recycled, so neither keeps a reference to
        // recycled pixels.
        bitmap?.recycle()
        bitmap = null
    }
}

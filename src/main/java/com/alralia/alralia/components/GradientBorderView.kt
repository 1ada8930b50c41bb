/*
 * Draws only a rounded-rectangle outline whose stroke is painted from a bitmap made of a drawable.
 * The bitmap shader is rebuilt at the view's size whenever the size or the drawable changes, and
 * onDraw strokes the stored rectangle with it.
 */
package com.alralia.alralia.components

import android.content.Context
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.drawable.toBitmap
import com.alralia.alralia.R

class GradientBorderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val borderPaint = Paint()
    private val rect = RectF()
    private var shaderDrawable: Drawable? = null
    private var cornerRadius: Float = 0f

    init {
        borderPaint.style = Paint.Style.STROKE
        borderPaint.isAntiAlias = true

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.GradientBorderView, defStyleAttr, 0)
            shaderDrawable = typedArray.getDrawable(R.styleable.GradientBorderView_gradientBitmap)
            // The defaults apply only to attributes missing from XML, giving a 4 px stroke and a
            // 16 px radius; with no attributes at all, the paint keeps its default stroke width of
            // 0.
            val strokeWidth = typedArray.getDimensionPixelSize(R.styleable.GradientBorderView_strokeWidth, 4).toFloat()
            cornerRadius = typedArray.getDimension(R.styleable.GradientBorderView_cornerRadius, 16f)
            borderPaint.strokeWidth = strokeWidth
            typedArray.recycle()
        }
    }

    fun setBorderDrawable(drawable: Drawable) {
        this.shaderDrawable = drawable
        // Before layout, width and height are 0, so nothing is built here and onSizeChanged builds
        // the shader later.
        updateBorderPaint(width, height)
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateBorderPaint(w, h)
    }

    private fun updateBorderPaint(w: Int, h: Int) {
        shaderDrawable?.let {
            if (w > 0 && h > 0) {
                // Insetting by half the stroke keeps the stroke inside the view: width 100 with
                // stroke 4 gives a rect from 2 to 98.
                rect.set(
                    borderPaint.strokeWidth / 2,
                    borderPaint.strokeWidth / 2,
                    w - borderPaint.strokeWidth / 2,
                    h - borderPaint.strokeWidth / 2
                )
                val bitmap = it.toBitmap(w, h)
                val bitmapShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                borderPaint.shader = bitmapShader
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The radius is reduced by half the stroke so that the stroke's outer edge curves at
        // cornerRadius: 16 minus 2 gives a path radius of 14.
        super.onDraw(canvas)
        // Draw the rounded rectangle border
        canvas.drawRoundRect(
            rect,
            cornerRadius - borderPaint.strokeWidth / 2,
            cornerRadius - borderPaint.strokeWidth / 2,
            borderPaint
        )
    }
}

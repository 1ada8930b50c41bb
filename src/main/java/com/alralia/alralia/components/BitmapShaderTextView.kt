package com.alralia.alralia.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.alralia.alralia.R

/**
 * Fills the text with the bitmapShaderDrawable picture instead of a plain colour. The drawable is
 * stretched over the whole view, so every line of text shows the part of it that lies beneath.
 * Without the attribute the text draws in its normal colour.
 */
class BitmapShaderTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var shaderDrawable: Drawable? = null
    private var bitmapShader: BitmapShader? = null

    init {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs, R.styleable.BitmapShaderTextView, defStyleAttr, 0
        )
        try {
            shaderDrawable = typedArray.getDrawable(R.styleable.BitmapShaderTextView_bitmapShaderDrawable)
        } finally {
            typedArray.recycle()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val drawable = shaderDrawable
        // The drawable is rendered at the view's size, so any kind (bitmap, vector, shape) works
        // and the picture lines up with the text.
        bitmapShader = if (drawable != null && w > 0 && h > 0) {
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            drawable.setBounds(0, 0, w, h)
            drawable.draw(Canvas(bitmap))
            BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        } else {
            null
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Set on every draw, as the text paint may be reset when the text or its style changes.
        paint.shader = bitmapShader
        super.onDraw(canvas)
    }
}

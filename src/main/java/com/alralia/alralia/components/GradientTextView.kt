/*
 * Paints a text view's glyphs with a vertical linear gradient, from the start color at the top
 * edge to the end color at the bottom edge. Both colors come from styled attributes. The shader is
 * rebuilt whenever the view's size changes and is set on the paint again before each draw.
 */
package com.alralia.alralia.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.alralia.alralia.R

class GradientTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    AppCompatTextView(context, attrs, defStyleAttr) {
    private var gradientShader: LinearGradient? = null
    private var startColor: Int = Color.BLACK
    private var endColor: Int = Int.MIN_VALUE

    init {
        val theme = context.theme
        val typedArray = theme.obtainStyledAttributes(
            attrs, R.styleable.GradientTextView,
            defStyleAttr, 0
        )
        // The finally block recycles the typed array even when reading a color throws.
        try {
            startColor = typedArray.getColor(
                R.styleable.GradientTextView_gtvStartColor,
                startColor
            )
            endColor = typedArray.getColor(
                R.styleable.GradientTextView_gtvEndColor,
                endColor
            )
        } finally {
            typedArray.recycle()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Zero sizes are skipped, so the shader stays null until the view gets a real size and
        // text draws with the plain paint until then.
        if (w > 0 && h > 0) {
            // The gradient runs from y 0 to the view height, and CLAMP keeps the end colors beyond
            // that range.
            gradientShader = LinearGradient(
                0f,
                0f,
                0f,
                h.toFloat(),
                startColor,
                endColor,
                Shader.TileMode.CLAMP
            )
            paint.shader = gradientShader
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Setting it again right before drawing makes the text use the gradient built for the
        // current height.
        paint.shader = gradientShader
        super.onDraw(canvas)
    }
}

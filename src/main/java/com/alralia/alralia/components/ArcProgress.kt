package com.alralia.alralia.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.alralia.alralia.R
import kotlin.math.roundToInt

/**
 * An open ring: the track spans arcAngle degrees with the gap at the bottom, and the finished part
 * runs clockwise over progress / max of it. The finished part takes a sweep gradient when the
 * gradient start and end colours are given, otherwise the finished colour. The rounded progress
 * with its suffix is drawn in the middle and the bottom text in the gap, each only when its text
 * size is above 0.
 */
class ArcProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        private const val DEFAULT_ARC_ANGLE = 288f
        private const val DEFAULT_MAX = 100
        private const val DEFAULT_UNFINISHED_COLOR = 0x33FFFFFF
    }

    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val rectF = RectF()

    private var arcAngle = DEFAULT_ARC_ANGLE
    private var max = DEFAULT_MAX
    private var strokeWidth = dp(4f)
    private var finishedColor = Color.WHITE
    private var unfinishedColor = DEFAULT_UNFINISHED_COLOR
    private var gradientColors: IntArray? = null
    private var textColor = Color.WHITE
    private var textSize = 0f
    private var suffixText = "%"
    private var suffixTextSize = 0f
    private var suffixTextPadding = dp(4f)
    private var suffixTypeface: Typeface? = null
    private var bottomText = ""
    private var bottomTextSize = 0f

    private var finishedShader: SweepGradient? = null

    /**
     * Clamped to 0..max, so the finished part never passes the track.
     */
    var progress = 0f
        set(value) {
            field = value.coerceIn(0f, max.toFloat())
            invalidate()
        }

    init {
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.ArcProgress, defStyleAttr, 0)
        try {
            arcAngle = attributes.getFloat(R.styleable.ArcProgress_arc_angle, DEFAULT_ARC_ANGLE)
            // max is read before progress, whose setter clamps against it.
            max = attributes.getInt(R.styleable.ArcProgress_arc_max, DEFAULT_MAX).coerceAtLeast(1)
            strokeWidth = attributes.getDimension(R.styleable.ArcProgress_arc_stroke_width, strokeWidth)
            finishedColor = attributes.getColor(R.styleable.ArcProgress_arc_finished_color, finishedColor)
            unfinishedColor = attributes.getColor(R.styleable.ArcProgress_arc_unfinished_color, unfinishedColor)
            if (attributes.hasValue(R.styleable.ArcProgress_arc_finished_gradient_start) &&
                attributes.hasValue(R.styleable.ArcProgress_arc_finished_gradient_end)
            ) {
                val start = attributes.getColor(R.styleable.ArcProgress_arc_finished_gradient_start, finishedColor)
                val end = attributes.getColor(R.styleable.ArcProgress_arc_finished_gradient_end, finishedColor)
                gradientColors = if (attributes.hasValue(R.styleable.ArcProgress_arc_finished_gradient_center)) {
                    intArrayOf(start, attributes.getColor(R.styleable.ArcProgress_arc_finished_gradient_center, start), end)
                } else {
                    intArrayOf(start, end)
                }
            }
            textColor = attributes.getColor(R.styleable.ArcProgress_arc_text_color, textColor)
            textSize = attributes.getDimension(R.styleable.ArcProgress_arc_text_size, textSize)
            suffixText = attributes.getString(R.styleable.ArcProgress_arc_suffix_text) ?: suffixText
            suffixTextSize = attributes.getDimension(R.styleable.ArcProgress_arc_suffix_text_size, suffixTextSize)
            suffixTextPadding = attributes.getDimension(R.styleable.ArcProgress_arc_suffix_text_padding, suffixTextPadding)
            val suffixFontId = attributes.getResourceId(R.styleable.ArcProgress_arc_suffix_text_font, 0)
            if (suffixFontId != 0) {
                suffixTypeface = ResourcesCompat.getFont(context, suffixFontId)
            }
            bottomText = attributes.getString(R.styleable.ArcProgress_arc_bottom_text) ?: bottomText
            bottomTextSize = attributes.getDimension(R.styleable.ArcProgress_arc_bottom_text_size, bottomTextSize)
            progress = attributes.getFloat(R.styleable.ArcProgress_arc_progress, 0f)
        } finally {
            attributes.recycle()
        }
        arcPaint.strokeWidth = strokeWidth
    }

    private fun dp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

    /**
     * The arc starts this many degrees clockwise from 3 o'clock, so the gap is centred at the
     * bottom. With the default 288° the track runs from 126° round to 54°.
     */
    private val startAngle: Float
        get() = 90f + (360f - arcAngle) / 2f

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The ring fits the smaller side, inset by half the stroke so it is not clipped.
        val size = minOf(w, h).toFloat()
        val inset = strokeWidth / 2f
        val left = (w - size) / 2f
        val top = (h - size) / 2f
        rectF.set(left + inset, top + inset, left + size - inset, top + size - inset)

        finishedShader = gradientColors?.let { colors ->
            // The colours spread over the arc only, and the shader is turned so they begin where
            // the arc begins.
            val arcFraction = arcAngle / 360f
            val positions = FloatArray(colors.size) { it * arcFraction / (colors.size - 1) }
            SweepGradient(rectF.centerX(), rectF.centerY(), colors, positions).apply {
                setLocalMatrix(Matrix().apply { setRotate(startAngle, rectF.centerX(), rectF.centerY()) })
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        arcPaint.shader = null
        arcPaint.color = unfinishedColor
        canvas.drawArc(rectF, startAngle, arcAngle, false, arcPaint)

        val finishedSweep = progress / max * arcAngle
        if (finishedSweep > 0f) {
            arcPaint.color = finishedColor
            arcPaint.shader = finishedShader
            canvas.drawArc(rectF, startAngle, finishedSweep, false, arcPaint)
        }

        if (textSize > 0f) {
            val text = progress.roundToInt().toString()
            textPaint.color = textColor
            textPaint.typeface = null
            textPaint.textSize = textSize
            val baseline = rectF.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f
            canvas.drawText(text, rectF.centerX(), baseline, textPaint)
            if (suffixTextSize > 0f && suffixText.isNotEmpty()) {
                // The suffix sits right after the number, raised to the number's top line.
                val suffixX = rectF.centerX() + textPaint.measureText(text) / 2f + suffixTextPadding
                val numberTop = baseline + textPaint.ascent()
                textPaint.textSize = suffixTextSize
                textPaint.typeface = suffixTypeface
                textPaint.textAlign = Paint.Align.LEFT
                canvas.drawText(suffixText, suffixX, numberTop - textPaint.ascent(), textPaint)
                textPaint.textAlign = Paint.Align.CENTER
            }
        }

        if (bottomTextSize > 0f && bottomText.isNotEmpty()) {
            textPaint.color = textColor
            textPaint.typeface = null
            textPaint.textSize = bottomTextSize
            canvas.drawText(bottomText, rectF.centerX(), rectF.bottom - textPaint.descent(), textPaint)
        }
    }
}

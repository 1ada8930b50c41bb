/*
 * Draws a half-ring gauge: a 180° track arc and, over it, a progress arc whose sweep is
 * progress/max of that half circle, plus an inflated indicator image rotated by the same angle.
 * Colors, stroke width, max and progress come from the SemicircleProgress styleable attributes in
 * init. The progress arc can use a horizontal gradient, which is built once the width is known in
 * onSizeChanged. Setting max or progress redraws through the overridden invalidate, which rebuilds
 * the Paint each time, and setting progress also turns the indicator.
 */
package com.alralia.alralia.components

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.alralia.alralia.R
import kotlin.math.roundToInt

class SemicircleProgress @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private var progressColor = 0
        set(value) {
            field = value
        }

    private var trackColor = 0
        set(value) {
            field = value
        }
    private var progressGradientStartColor = 0
        set(value) {
            field = value
        }

    private var progressGradientCenterColor = 0
        set(value) {
            field = value
        }

    private var progressGradientEndColor = 0
        set(value) {
            field = value
        }

    private var strokeWidth = 0f
        set(value) {
            field = value
        }

    /**
     * Zero or negative values are ignored, so max stays positive and the divisions in onDraw and
     * applyIndicatorRotation never divide by zero. Changing max does not re-rotate the indicator
     * until progress is next set.
     */
    var max = DEFAULT_MAX
        set(value) {
            if (value > 0) {
                field = value
                invalidate()
            }
        }

    /**
     * Negative values are ignored; values above max are kept, giving a sweep and rotation beyond
     * 180°.
     */
    var progress = 0f
        set(value) {
            if (value >= 0) {
                field = value
                applyIndicatorRotation()
                invalidate()
            }
        }

    private lateinit var paint: Paint
    private val rectF = RectF()
    private lateinit var indicatorImageView: ImageView
    private var gradient: LinearGradient? = null

    init {
        // ViewGroups skip onDraw by default, so without this the arcs would not be drawn.
        setWillNotDraw(false)
        // The layout must be inflated before initByAttributes, which resizes indicatorImageView
        // and sets progress, rotating it.
        LayoutInflater.from(context).inflate(R.layout.semicircle_progress, this)
        indicatorImageView = findViewById(R.id.indicatorImageView)
        val attributes = context.theme.obtainStyledAttributes(
            attrs, R.styleable.SemicircleProgress, defStyleAttr, 0
        )
        initByAttributes(attributes)
        attributes.recycle()
        initPainters()
    }

    private fun applyIndicatorRotation() {
        // progress is a Float, so this is float division: progress 25 with max 100 gives 45°.
        val mappingAngle = progress / max * 180
        indicatorImageView.rotation = mappingAngle
    }

    private fun initByAttributes(attributes: TypedArray) {
        progressColor =
            attributes.getColor(R.styleable.SemicircleProgress_spProgressColor, DEFAULT_PROGRESS_COLOR)
        trackColor =
            attributes.getColor(R.styleable.SemicircleProgress_spTrackColor, DEFAULT_TRACK_COLOR)
        progressGradientStartColor =
            attributes.getColor(R.styleable.SemicircleProgress_spProgressGradientStart, Color.WHITE)
        progressGradientCenterColor =
            attributes.getColor(R.styleable.SemicircleProgress_spProgressGradientCenter, Color.WHITE)
        progressGradientEndColor = attributes.getColor(R.styleable.SemicircleProgress_spProgressGradientEnd, Color.WHITE)
        strokeWidth =
            attributes.getDimension(R.styleable.SemicircleProgress_spStrokeWidth, DEFAULT_STROKE_WIDTH)
        // The indicator is a third of the stroke thick, rounded: a 30px stroke gives a 10px tall
        // indicator.
        val params = indicatorImageView.layoutParams as LayoutParams
        params.height = (strokeWidth / 3f).roundToInt()
        indicatorImageView.layoutParams = params
        // max is read before progress so the rotation applied by the progress setter uses the
        // attribute's max.
        max = attributes.getInt(R.styleable.SemicircleProgress_spMax, DEFAULT_MAX)
        progress = attributes.getFloat(R.styleable.SemicircleProgress_spProgress, 0f)
    }

    private fun initPainters() {
        paint = Paint()
        paint.color = trackColor
        paint.isAntiAlias = true
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.STROKE
    }

    /**
     * This resets the paint to the track color, stroke width and stroke style on every redraw
     * request, including those from the max and progress setters.
     */
    override fun invalidate() {
        initPainters()
        super.invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Insets the arc bounds by half the stroke so the stroke stays inside the view; the oval
        // spans the full height, so the arc is the top half of a w-by-h oval.
        rectF[strokeWidth / 2f, strokeWidth / 2f, w - strokeWidth / 2f] = h - strokeWidth / 2f
        initGradientShader()
    }

    private fun initGradientShader() {
        // Color.WHITE means "not set": the gradient is built only when both start and end differ
        // from white, and a middle stop at 0.5 is added only when center differs too; otherwise
        // gradient keeps its previous value, null at first.
        if (width > 0 && progressGradientStartColor != Color.WHITE && progressGradientEndColor != Color.WHITE) {
            val positions: FloatArray
            val colors: IntArray
            if (progressGradientCenterColor != Color.WHITE) {
                positions = floatArrayOf(0f, 0.5f, 1f)
                colors = intArrayOf(
                    progressGradientStartColor, progressGradientCenterColor, progressGradientEndColor)
            } else {
                positions = floatArrayOf(0f, 1f)
                colors = intArrayOf(progressGradientStartColor, progressGradientEndColor)
            }
            // The gradient spans the whole view width, so a point's color depends on its x
            // position, not on how far the progress reaches.
            gradient = LinearGradient(
                0f, 0f, width.toFloat(), 0f,
                colors, positions, Shader.TileMode.CLAMP
            )
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Arcs start at 180° (the left end) and sweep clockwise over the top; progress 50 with max
        // 100 ends the progress arc at the top center.
        val sweepAngle = progress / max * 180f
        paint.shader = null
        paint.color = trackColor
        canvas.drawArc(rectF, 180f, 180f, false, paint)
        // When gradient is non-null the shader supplies the progress arc's colors in place of
        // progressColor.
        paint.shader = gradient
        paint.color = progressColor
        canvas.drawArc(rectF, 180f, sweepAngle, false, paint)
    }

    companion object {
        private val DEFAULT_PROGRESS_COLOR = Color.rgb(215, 255, 25)
        private val DEFAULT_TRACK_COLOR = Color.rgb(40, 41, 49)
        private const val DEFAULT_MAX = 100
        private const val DEFAULT_STROKE_WIDTH = 10f
    }
}

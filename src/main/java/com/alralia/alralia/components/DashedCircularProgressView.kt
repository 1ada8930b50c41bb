package com.alralia.alralia.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PathEffect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.alralia.alralia.R
import com.alralia.alralia.extensions.getLayoutDirectionSign
import kotlin.math.max
import kotlin.math.min

/**
 * Ring of dashCount equal dashes, the first `progress` of them drawn with the progress gradient
 * over a background ring.
 */
class DashedCircularProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    var progress: Int = 0
        set(value) {
            // Negative values clamp to 0. Values above dashCount are capped when drawing.
            field = max(value, 0)
            invalidate()
        }

    // Define top elements where dashes and gaps are alternating dashes and gaps at the top of the circle
    // Dash - one dash connected to halves of two gaps on both sides
    // Gap - one half of gap at top connecting to dashes on both sides
    private enum class TopElement {DASH, GAP}

    private val arcPaint = Paint()

    private lateinit var progressGradient: LinearGradient
    private lateinit var bgGradient: LinearGradient
    private lateinit var dashPathEffect: PathEffect

    private val gradientPositions = floatArrayOf(0f, 1f)

    private var centerX = 0f
    private var centerY = 0f
    private var radius = 0f
    private var angularOffset = 0f
    private var dashLength = 20f
    private var dashWidth = 20f
    private var gapLength = 10f
    private var dashCount = 10
    private var topElement = TopElement.DASH
    private var progressGradientColors: IntArray? = null
    private var bgGradientColors: IntArray? = null

    init {
        // Mirror whole view if the layout direction is right to left
        scaleX = resources.getLayoutDirectionSign().toFloat()

        context.obtainStyledAttributes(attrs, R.styleable.DashedCircularProgressView).apply {
            getInt(R.styleable.DashedCircularProgressView_topElement, -1).let {
                // -1 means the attribute is absent. Otherwise the value is used as an index into
                // DASH, GAP in that order.
                topElement = if (it >= 0) TopElement.entries[it] else TopElement.DASH
            }
            gapLength = getDimensionPixelSize(R.styleable.DashedCircularProgressView_gapLength, 10).toFloat()
            dashWidth = getDimensionPixelSize(R.styleable.DashedCircularProgressView_dashWidth, 20).toFloat()
            dashCount = getInt(R.styleable.DashedCircularProgressView_dashCount, 10)
            progressGradientColors = intArrayOf(
                getColor(R.styleable.DashedCircularProgressView_progressGradientStartColor, context.getColor(R.color.text_label07)),
                getColor(R.styleable.DashedCircularProgressView_progressGradientEndColor, context.getColor(R.color.text_label07))
            )
            bgGradientColors = intArrayOf(
                getColor(R.styleable.DashedCircularProgressView_bgGradientStartColor, 0xFF343F60.toInt()),
                getColor(R.styleable.DashedCircularProgressView_bgGradientEndColor, 0xFF265760.toInt())
            )
            recycle()
        }

        arcPaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = dashWidth
            color = Color.BLUE
        }
    }

    fun setDashCount(count: Int) {
        // Non-positive counts are ignored, but the geometry is still recomputed.
        if (count > 0) dashCount = count
        calculateGeometry()
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        calculateGeometry()
    }

    private fun calculateGeometry() {
        // Width and height are 0 before layout, and every value below depends on them.
        if (width <= 0 || height <= 0) return

        centerX = width / 2f
        centerY = height / 2f
        // Inset by half the stroke so the dash stays inside the bounds. For example, a 200x200
        // view with dashWidth 20 gives radius 90.
        radius = min(centerX, centerY) - dashWidth / 2f
        // Circumference split into dashCount dash+gap periods. Radius 90, 10 dashes and gap 10
        // give 2π·90/10 ≈ 56.5, so dash ≈ 46.5.
        dashLength = ((2.0 * Math.PI * radius / dashCount) - gapLength).toFloat()

        val dashGap = floatArrayOf(dashLength, gapLength)
        dashPathEffect = DashPathEffect(dashGap, 0f)

        progressGradient = LinearGradient(
            centerX - radius, centerY, centerX + radius, centerY,
            progressGradientColors!!, gradientPositions, Shader.TileMode.CLAMP
        )

        bgGradient = LinearGradient(
            centerX - radius, centerY, centerX + radius, centerY,
            bgGradientColors!!, gradientPositions, Shader.TileMode.CLAMP
        )

        // angularOffset = -90f gives the top position for a dash
        // angularOffset = angular shift +- half of gap size to the right or left to place the top of the circle on the center of a gap instead of a dash
        // 360f / ( 2.0 * Math.PI * radius ) - angle of one pixel
        angularOffset = -90f + when (topElement) {
            TopElement.DASH -> -(360f / (2.0 * Math.PI * radius) * (dashLength / 2)).toFloat()
            TopElement.GAP -> (360f / (2.0 * Math.PI * radius) * (gapLength / 2)).toFloat() // Half-gap on the right, another half-gap on the left
        }
        // The whole view is rotated rather than the arcs. The sign follows the RTL mirroring
        // applied through scaleX.
        rotation = angularOffset * resources.getLayoutDirectionSign()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Draw the background dashed circle using the pre-calculated PathEffect
        arcPaint.pathEffect = dashPathEffect
        arcPaint.shader = bgGradient
        // Both arcs start at 0°. The view rotation moves that start to the top.
        canvas.drawArc(
            centerX - radius, centerY - radius,
            centerX + radius, centerY + radius,
            0f, 360f, false, arcPaint
        )

        // Draw the progress arc on top of the pattern
        arcPaint.shader = progressGradient
        val filledDashesCount = min(progress, dashCount)
        val filledGapsCount = max(filledDashesCount - 1, 0)
        // n filled dashes have n-1 gaps between them, so the arc ends at the last dash. With the
        // numbers above, progress 3 gives 3·46.5+2·10 = 159.5 px ≈ 101.5°.
        val sweepAngle = (360f / (2.0 * Math.PI * radius) * (dashLength * filledDashesCount + gapLength * filledGapsCount)).toFloat()
        canvas.drawArc(
            centerX - radius, centerY - radius,
            centerX + radius, centerY + radius,
            0f, sweepAngle, false, arcPaint
        )
    }
}

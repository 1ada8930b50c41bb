/*
 * Draws a horizontal progress bar from an inflated layout: a rounded background card and a rounded
 * progress card inside a container whose height is twice the configured corner radius. setProgress
 * clamps the new percentage, keeps the old one, and calls drawProgress. drawProgress animates the
 * progress card's width from the old percentage to the new one, as a fraction of the container's
 * measured width. Only the latest animation drives the width, because any running animator is
 * cancelled before a new one is built.
 */
package com.alralia.alralia.components

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.annotation.DrawableRes
import androidx.cardview.widget.CardView
import com.alralia.alralia.R
import com.alralia.alralia.helpers.UIHelper

class GradientProgress : RelativeLayout {

    companion object {
        const val TAG = "GradientProgress";
    }

    /**
     * Target percentage; setProgress keeps it within 0..100.
     */
    private var progress: Float = 0f
    /**
     * Value the next animation starts from, so a change animates from where the bar last was.
     */
    private var previousProgress: Float = 0f
    private var progressAnimator: ValueAnimator? = null
    private lateinit var gradientProgressContainer: FrameLayout
    private lateinit var gradientProgressProgress: CardView
    private lateinit var gradientProgressBackground: CardView

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(attrs, defStyle)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        // Inflating with this as root attaches the layout's children here, which is why the
        // findViewById calls below can find them.
        inflate(context, R.layout.component_gradient_progress, this)
        clipChildren = false
        clipToPadding = false

        gradientProgressContainer = findViewById(R.id.gradientProgressContainer)
        gradientProgressProgress = findViewById(R.id.gradientProgressProgress)
        gradientProgressBackground = findViewById(R.id.gradientProgressBackground)

        val a = context.obtainStyledAttributes(attrs, R.styleable.GradientProgress, defStyle, 0)

        progress = a.getFloat(R.styleable.GradientProgress_gpProgress, 0f)
        setGradientDrawable(a.getResourceId(R.styleable.GradientProgress_gradientDrawable, R.drawable.background_progress_gradient))

        // Radius is given in dp and converted to pixels, with a default of 2dp.
        val radius = UIHelper.dip2px(context, a.getFloat(R.styleable.GradientProgress_gpRadius, 2f))

        val layoutParams = gradientProgressContainer.layoutParams
        // Height is twice the radius so the rounded ends form full half circles; for example, 8px
        // of radius gives a 16px tall bar.
        layoutParams.height = radius * 2;
        gradientProgressContainer.layoutParams = layoutParams
        gradientProgressProgress.radius = radius.toFloat()
        gradientProgressBackground.radius = radius.toFloat()

        val color = a.getColor(R.styleable.GradientProgress_gpBackgroundColor,context.getColor(R.color.interface_int04))
        gradientProgressBackground.setCardBackgroundColor(color)
        a.recycle()
    }

    private fun drawProgress(duration: Long = 0, onChange: ((progress: Int) -> Unit)? = null) {
        // Stops an earlier animation so two animators never fight over the same width.
        progressAnimator?.cancel()
        progressAnimator = ValueAnimator.ofFloat(previousProgress, progress).apply {
            addUpdateListener {
                val newWidth = it.animatedValue as Float

                // Percentage to pixels: a 300px wide container at an animated value of 40 gives
                // 120px. The container must already be laid out, because a width of 0 yields 0.
                val x =
                    (gradientProgressContainer.width * newWidth).div(100)
                val layoutParams = gradientProgressProgress.layoutParams
                layoutParams.width = x.toInt()
                gradientProgressProgress.layoutParams = layoutParams
                // Listeners get the truncated percentage, so 39.7 reports 39.
                onChange?.invoke(newWidth.toInt())
            }
            interpolator = LinearInterpolator()
            this.duration = duration
        }.also { it.start() }

    }

    fun setProgress(value: Float, duration: Long = 0, onChange: ((progress: Int) -> Unit)? = null) {
        previousProgress = this.progress
        // Out-of-range input is clamped: 120 becomes 100 and -5 becomes 0.
        this.progress = if (value < 0) {
            0f
        } else if (value > 100) {
            100f
        } else {
            value
        }

        drawProgress(duration, onChange = {
            onChange?.invoke(it)
        })
    }

    fun setGradientDrawable(@DrawableRes gradientId: Int) {
        // Also called from init with the styled attribute, or with the default gradient drawable
        // when none is set.
        findViewById<View>(R.id.gradient).setBackgroundResource(gradientId)
    }

}

/*
 * Turns raw amplitude readings into animated sizes for the children of an inflated layout.
 * startAnimation creates the animator. After that, each setAmplitude call converts the reading to
 * a level and retargets the animator. Each animation update resizes every child, with each child
 * one sizeDifference smaller than the one before and none below minSize. stopAnimation drops the
 * animator and returns every child to minSize.
 */
package com.alralia.alralia.components

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.core.view.children
import com.alralia.alralia.R
import com.alralia.alralia.helpers.UIHelper
import kotlin.math.log10

class AmplitudeVisualizerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    companion object {
        private const val MIN_AMPLITUDE = 500
        private const val ANIMATION_DURATION = 300L
    }

    private val views: List<View>
    private val sizeDifference: Int
    private val minSize: Float
    private val maxSize: Float

    private var amplitudeAnimator: ValueAnimator? = null
    private var previousVolume: Float = 0f
    private var volume: Float = 0f

    init {
        LayoutInflater.from(context).inflate(R.layout.amplitude_visualizer_view, this)
        clipChildren = false
        clipToPadding = false

        views = children.toList()
        sizeDifference = UIHelper.dip2px(context, 48f).toInt()
        minSize = UIHelper.dip2px(context, 72f).toFloat()
        // The first child can grow at most six size steps above minSize.
        maxSize = minSize + sizeDifference * 6
    }

    fun setAmplitude(value: Int) {
        // Convert the raw amplitude into a decibel-like level, clamped at zero
        volume = 20 * log10((value - MIN_AMPLITUDE) / Short.MAX_VALUE.toFloat()) + 40

        // A reading below MIN_AMPLITUDE gives NaN and a reading equal to it gives negative
        // infinity, so both become 0. MIN_AMPLITUDE plus one percent of Short.MAX_VALUE gives
        // exactly 0, and MIN_AMPLITUDE plus Short.MAX_VALUE gives 40.
        if (volume.isNaN() || volume < 0) {
            volume = 0f
        }

        // Does nothing until startAnimation has created the animator. A rise restarts from the
        // size shown now; a fall retargets toward 0, starting again if the animation has finished.
        amplitudeAnimator?.apply {
            if (volume > previousVolume) {
                cancel()
                setFloatValues(previousVolume, volume)
                start()
            } else {
                setFloatValues(previousVolume, 0f)
                if (!isRunning) start()
            }
        }
    }

    fun startAnimation() {
        stopAnimation()
        createAnimator()
    }

    private fun createAnimator() {
        // The first animation then starts from the smallest size, whatever level was shown before.
        previousVolume = 0f

        amplitudeAnimator = ValueAnimator.ofFloat(0f, volume).apply {
            interpolator = LinearInterpolator()
            duration = ANIMATION_DURATION
            addUpdateListener {
                val value = it.animatedValue as Float

                // Every 5 units of level add one sizeDifference, e.g. a level of 15 gives minSize
                // plus three steps, and the maxSize cap is reached at a level of 30.
                val newSize = minOf(minSize + (value / 5) * sizeDifference, maxSize)

                views.forEachIndexed { index, view ->
                    val size = maxOf(newSize - index * sizeDifference, minSize).toInt()
                    view.layoutParams = view.layoutParams.apply {
                        width = size
                        height = size
                    }
                }

                // Recording the value shown now lets setAmplitude start its next animation from
                // the current size rather than jumping.
                previousVolume = value
            }
            start()
        }
    }

    fun stopAnimation() {
        amplitudeAnimator?.cancel()
        amplitudeAnimator = null
        resetSizes()
    }

    private fun resetSizes() {
        views.forEach { view ->
            view.layoutParams = view.layoutParams.apply {
                width = minSize.toInt()
                height = minSize.toInt()
            }
        }
    }
}

/*
 * Shows a circular progress bar with a numeric label and a description text, inflated from one
 * layout. Setting `progress` to a new non-negative value animates the bar from wherever it
 * currently stands to the new value over `duration` milliseconds, updating the label on every
 * frame. Once the animated value comes within 2 of the target, the listener gets the bar-relative
 * point for that target one time; `parentWasNotified` is shared between the setter path and the
 * frame callback to keep it to one call. Setting a negative or unchanged value instead notifies at
 * once with the current point and refreshes the label.
 */
package com.alralia.alralia.components

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.alralia.alralia.R
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

class RewardProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): LinearLayout(context, attrs, defStyleAttr), Animator.AnimatorListener {
    companion object {
        const val TAG = "ReviewProgress"
    }
    interface OnRewardProgressListener {
        fun onProgressAnimationEnd(x: Double, y: Double)
    }

    private val progressBar: ProgressBar
    private val progressLabel: TextView
    private val progressDescription: TextView

    private var _progress: Int = 0

    init {
        View.inflate(context, R.layout.reward_progress_component, this)
        progressBar = findViewById(R.id.progress)
        progressLabel = findViewById(R.id.progressLabel)
        progressDescription = findViewById(R.id.progressDescription)

        if(attrs != null) {
            val styleable: TypedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.RewardProgress,
                defStyleAttr,
                0
            )
            // A missing attribute falls back to the string resource; when `attrs` is null the
            // description keeps whatever text the layout gives it.
            val progressDescriptionText = styleable.getString(R.styleable.RewardProgress_progressDescription) ?: context.getString(R.string.screen_reward_practice_correct)
            progressDescription.text = progressDescriptionText
            styleable.recycle()
        }
    }

    var progress: Int
        get() = _progress
        set(value) {
            // No animation runs here, but the listener is still called, so a caller waiting for
            // the end callback is answered even when nothing moves.
            if (value < 0 || value == _progress) {
                val position = getPositionOfProgress(_progress.toDouble())
                listener?.onProgressAnimationEnd(position.first, position.second)
                progressLabel.text = _progress.toString()
                return
            }
            _progress = value
            onProgressChanged()
        }

    var duration: Int = 1000
        set (value) {
            field = value
        }

    private var listener: OnRewardProgressListener? = null

    private var parentWasNotified: Boolean = false

    private fun onProgressChanged() {
        // Reset for each new target so the frame callback below may notify once again.
        parentWasNotified = false
        // The bar runs in thousandths of a step so the animation is smooth
        val animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.progress, _progress * 1000)
        animation.addUpdateListener { anim ->
            val progressValue = (anim.animatedValue as Int) / 1000.0f
            progressLabel.text = progressValue.roundToInt().toString()
            val target = _progress
            // The listener fires shortly before the animation finishes: going from 0 to 50 it
            // fires once the value reaches 48, and going from 50 down to 10 once it reaches 12.
            if (abs(progressValue - target) <= 2 && !parentWasNotified) {
                parentWasNotified = true
                val position = getPositionOfProgress(target.toDouble())
                listener?.onProgressAnimationEnd(position.first, position.second)
            }
        }

        animation.duration = this.duration.toLong()
        animation.addListener(this)
        animation.start()
    }

    // Point on the circular bar for the given percentage, relative to the bar's top-left corner
    private fun getPositionOfProgress(percent: Double): Pair<Double, Double> {
        // Uses the width from the layout params, not the measured width, and `size / 2` is integer
        // division, so 101 gives 50. At 0 percent the angle is 90, giving (size/2, 0) at the top
        // centre; at 25 percent it is 0, giving (size, size/2) at the right middle.
        val size = progressBar.layoutParams.width
        val angle = 90 - ((percent * 360) / 100)
        val x = (1 + cos(Math.toRadians(angle))) * (size / 2)
        val y = (1 - sin(Math.toRadians(angle))) * (size / 2)

        return Pair(x,y)
    }

    fun setListener(listener: OnRewardProgressListener?) {
        this.listener = listener
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {

    }

    override fun onAnimationStart(animation: Animator) {

    }
}

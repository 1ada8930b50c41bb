package com.alralia.alralia.components

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.alralia.alralia.R
import com.alralia.alralia.extensions.isRtl

/**
 * The pronunciation score 0..100 as a ring with the percentage in its middle. A new score is
 * animated from the one shown over the current duration; a duration of 0 shows it at once.
 */
class PronunciationProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val progressBar: ProgressBar
    private val progressLabel: TextView

    private var duration = 0
    private var currentProgress = 0
    private var animator: ValueAnimator? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.pronunciation_progress, this)
        progressBar = findViewById(R.id.progress)
        progressLabel = findViewById(R.id.progressLabel)
        progressBar.max = 100
        showProgress(0)
    }

    /**
     * In milliseconds. It applies to the next setProgress call, not to one already running.
     */
    fun setDuration(duration: Int) {
        this.duration = duration
    }

    fun setProgress(progress: Int) {
        // A running animation is dropped, so the new score starts from what is on screen.
        animator?.cancel()
        animator = null
        if (duration <= 0) {
            showProgress(progress)
            return
        }
        animator = ValueAnimator.ofInt(currentProgress, progress).apply {
            duration = this@PronunciationProgress.duration.toLong()
            interpolator = DecelerateInterpolator()
            addUpdateListener { showProgress(it.animatedValue as Int) }
            start()
        }
    }

    private fun showProgress(value: Int) {
        currentProgress = value
        progressBar.progress = value
        progressLabel.text = if (resources.isRtl()) "%$value" else "$value%"
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
    }
}

/*
 * Works like the plain progress component, but the image level is inverted so it falls as progress
 * rises. Every path, including animation frames, goes through updateProgress, which keeps
 * lastProgress in step with what is drawn.
 */
package com.alralia.alralia.components

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.alralia.alralia.R

class OscarReflectionProgressComponent: LinearLayout {
    private lateinit var container: ImageView
    private var lastProgress: Int = 0

    constructor(context: Context): super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        inflate(context, R.layout.oscar_reflection_progress_component, this)
        container = findViewById(R.id.image)
        // Starts at progress 0, which is full level 10000, before any caller sets a value.
        updateProgress(0)
    }

    private fun updateProgress(progress: Int) {
        lastProgress = progress
        // Maps 0 to 10000, 37 to 6300 and 100 to 0.
        container.setImageLevel(10000 - progress * 100)
    }

    fun setProgress(progress: Int) {
        updateProgress(progress)
    }

    fun setProgress(progress: Int, duration: Int) {
        val animator = ValueAnimator.ofInt(lastProgress, progress)
        animator.duration = duration.toLong()
        animator.addUpdateListener { updateProgress(it.animatedValue as Int) }
        animator.start()
        // Frames keep overwriting it until the animation ends at the target, so a second animated
        // call made mid-way starts from the latest frame.
        lastProgress = progress
    }
}

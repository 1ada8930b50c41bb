/*
 * Draws a 0 to 100 progress value as the level of a single image inflated from its layout, either
 * at once or animated from the last value set.
 */
package com.alralia.alralia.components

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.alralia.alralia.R

class OscarProgressComponent: LinearLayout {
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
        inflate(context, R.layout.oscar_progress_component, this)
        container = findViewById(R.id.image)
    }

    fun setProgress(progress: Int) {
        lastProgress = progress
        // Drawable levels run to 10000, so a progress of 37 becomes level 3700.
        container.setImageLevel(progress * 100)
    }

    fun setProgress(progress: Int, duration: Int) {
        val animator = ValueAnimator.ofInt(lastProgress, progress)
        animator.duration = duration.toLong()
        animator.addUpdateListener { setProgress(it.animatedValue as Int) }
        animator.start()
        // Set to the target at once. Later frames overwrite it with intermediate values until the
        // last frame leaves it at the target.
        lastProgress = progress
    }
}

/*
 * Shows a label, an icon and a stepped arc built from up to four stacked drawables, inside a
 * layout it inflates into itself. XML attributes feed the same public setters that callers use
 * later, and setProgress rebuilds the stacked images on every call, fading them in one after
 * another.
 */
package com.alralia.alralia.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alralia.alralia.R

class DiscreteArcProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Used both as the fade length and as the gap between segment starts, in milliseconds.
         */
        private const val FADE_ANIMATION_DURATION = 400L
    }

    private lateinit var labelView: TextView
    private lateinit var iconView: ImageView
    private lateinit var progressContainer: FrameLayout

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.discrete_arc_progress, this)

        labelView = findViewById(R.id.label)
        iconView = findViewById(R.id.icon)
        progressContainer = findViewById(R.id.progressContainer)

        // Without attributes, the label, icon and progress stay as the inflated layout defines
        // them.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.DiscreteArcProgress, defStyleAttr, 0
            )
            setLabel(typedArray.getString(R.styleable.DiscreteArcProgress_dapLabel))
            setIcon(typedArray.getResourceId(R.styleable.DiscreteArcProgress_dapIcon, 0))
            setProgress(typedArray.getInt(R.styleable.DiscreteArcProgress_dapValue, 0))
            typedArray.recycle()
        }
    }

    fun setLabel(text: String?) {
        labelView.text = text ?: ""
    }

    fun setIcon(drawableResource: Int) {
        iconView.setImageResource(drawableResource)
    }

    fun setProgress(value: Int, onAnimationComplete: (() -> Unit)? = null) {
        // Value must lie in 0..4, because step i draws progressResIds[i]; each image is stacked
        // over the earlier ones in the FrameLayout.
        val progressResIds = listOf(
            R.drawable.discrete_progress_1,
            R.drawable.discrete_progress_2,
            R.drawable.discrete_progress_3,
            R.drawable.discrete_progress_4
        )

        progressContainer.removeAllViews()

        for (i in 0 until value) {
            val imageView = ImageView(context)
            imageView.setImageResource(progressResIds[i])
            imageView.alpha = 0f
            progressContainer.addView(imageView)

            // Step i starts after (i + 1) * 400 ms, so for value 3 the fades begin at 400, 800 and
            // 1200 ms and each lasts 400 ms.
            imageView.animate()
                .alpha(1f)
                .setStartDelay((i + 1).toLong() * FADE_ANIMATION_DURATION)
                .setDuration(FADE_ANIMATION_DURATION)
                .withLayer()
                .start()
        }

        // Fires at value * 400 ms, when the last segment starts fading (1200 ms for value 3);
        // value 0 posts it with no delay.
        postDelayed({
            onAnimationComplete?.invoke()
        }, value * FADE_ANIMATION_DURATION)
    }
}

/*
 * Shows four progress steps (training, pronunciation, tips and action) as icon and indicator image
 * pairs, each switched between a completed and a disabled drawable. Every constructor runs init,
 * which inflates the layout and binds all nine child views, so the public methods work on any
 * constructed instance. clean puts every image in the disabled state, activate sets each pair from
 * practice results, and setTipsAreAvailable shows or hides the tips part independently of the
 * images.
 */
package com.alralia.alralia.modules.episodes.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.alralia.alralia.R

class EpisodeProgressIconsView: LinearLayout {
    /**
     * These lateinit fields are assigned only in init; every constructor calls it, so none is read
     * unassigned.
     */
    private lateinit var training: ImageView
    private lateinit var trainingIndicator: ImageView
    private lateinit var pronunciation: ImageView
    private lateinit var pronunciationIndicator: ImageView
    private lateinit var tips: ImageView
    private lateinit var tipsIndicator: ImageView
    private lateinit var tipsContainer: View
    private lateinit var action: ImageView
    private lateinit var actionIndicator: ImageView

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
        // Inflating with this as parent attaches the layout's views as children, so the
        // findViewById calls below search them.
        inflate(context, R.layout.episode_progress_icons_view, this)

        pronunciation = findViewById(R.id.pronunciation)
        pronunciationIndicator = findViewById(R.id.pronunciationIndicator)
        tips = findViewById(R.id.tips)
        tipsIndicator = findViewById(R.id.tipsIndicator)
        // Only setTipsAreAvailable uses this view; it does not hold any progress image itself.
        tipsContainer = findViewById(R.id.tipsContainer)
        action = findViewById(R.id.action)
        actionIndicator = findViewById(R.id.actionIndicator)
        training = findViewById(R.id.training)
        trainingIndicator = findViewById(R.id.trainingIndicator)
    }

    /**
     * Gives the same images as activate(false, null, false, false): every step and indicator
     * disabled.
     */
    fun clean() {
        training.setImageResource(R.drawable.ic_training_disabled)
        trainingIndicator.setImageResource(R.drawable.ic_indicator_disabled)
        pronunciation.setImageResource(R.drawable.ic_pronunciation_disabled)
        pronunciationIndicator.setImageResource(R.drawable.ic_indicator_disabled)
        tips.setImageResource(R.drawable.ic_tips_disabled)
        tipsIndicator.setImageResource(R.drawable.ic_indicator_disabled)
        action.setImageResource(R.drawable.ic_action_disabled)
        actionIndicator.setImageResource(R.drawable.ic_indicator_disabled)
    }

    fun setTipsAreAvailable(isAvailable: Boolean) {
        // GONE removes the view from layout, not just from sight; clean and activate still update
        // the tips images while it is hidden.
        tipsContainer.visibility = if(isAvailable) View.VISIBLE else View.GONE
    }

    /**
     * Pronunciation and tips count only once practiceFinished is true, while action depends on
     * quality alone. For example, activate(false, 85, true, true) shows only action completed.
     */
    fun activate(
        practiceFinished: Boolean,
        quality: Int?,
        pronunciationPassed: Boolean,
        tipsPassed: Boolean
    ) {
        training.setImageResource(if(practiceFinished) R.drawable.ic_training_completed else R.drawable.ic_training_disabled)
        trainingIndicator.setImageResource(if(practiceFinished) R.drawable.ic_indicator_completed else R.drawable.ic_indicator_disabled)
        pronunciation.setImageResource(if(practiceFinished && pronunciationPassed) R.drawable.ic_pronunciation_completed else R.drawable.ic_pronunciation_disabled)
        pronunciationIndicator.setImageResource(if(practiceFinished && pronunciationPassed) R.drawable.ic_indicator_completed else R.drawable.ic_indicator_disabled)
        tips.setImageResource(if(practiceFinished && tipsPassed) R.drawable.ic_tips_completed else R.drawable.ic_tips_disabled)
        tipsIndicator.setImageResource(if(practiceFinished && tipsPassed) R.drawable.ic_indicator_completed else R.drawable.ic_indicator_disabled)
        // A null quality counts as 0, so action stays disabled; the bound is inclusive, so 80
        // completes it and 79 does not.
        action.setImageResource(if((quality ?: 0) >= 80) R.drawable.ic_action_completed else R.drawable.ic_action_disabled)
        actionIndicator.setImageResource(if((quality ?: 0) >= 80) R.drawable.ic_indicator_completed else R.drawable.ic_indicator_disabled)
    }


}

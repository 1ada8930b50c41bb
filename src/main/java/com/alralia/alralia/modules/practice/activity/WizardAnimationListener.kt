/*
 * Shows the given view while an animation runs and hides it with GONE when the animation ends.
 * Cancel and repeat leave its visibility unchanged.
 */
package com.alralia.alralia.modules.practice.activity

import android.animation.Animator
import android.view.View

class WizardAnimationListener(private val textView: View) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        textView.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animator) {
        textView.visibility = View.GONE
    }

    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}

/*
 * These helpers show and hide a view by fading its alpha and switching its visibility, and add
 * screen-position and haptic utilities. Showing makes the view visible when the fade starts, while
 * hiding applies INVISIBLE or GONE only after the fade ends, so the fade is seen. The instant
 * paths also set alpha, so a view that faded out and is then shown without animation is not left
 * transparent.
 */
package com.alralia.alralia.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.res.Resources
import android.graphics.Rect
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View

@JvmOverloads
fun View.visible(animate: Boolean = true, duration: Long = 200) {
    if (animate) {
        animate().alpha(1.0f).setDuration(duration)
                .setListener(object : AnimatorListenerAdapter() {
                    // Visibility switches when the fade starts so the fade-in is drawn; alpha is
                    // not reset first, so a hidden view still at alpha 1 appears at once.
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        visibility = View.VISIBLE
                    }
                })
    } else {
        visibility = View.VISIBLE
        alpha = 1.0f
    }
}

@JvmOverloads
fun View.invisible(animate: Boolean = true, duration: Long = 200) {
    hide(View.INVISIBLE, animate, duration)
}

@JvmOverloads
fun View.gone(animate: Boolean = true, duration: Long = 200) {
    hide(View.GONE, animate, duration)
}

/**
 * hidingStrategy is assigned directly to visibility, so callers pass View.INVISIBLE or View.GONE.
 */
private fun View.hide(hidingStrategy: Int, animate: Boolean, duration: Long) {
    if (animate) {
        animate().alpha(0.0f).setDuration(duration)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        visibility = hidingStrategy
                    }
                })
    } else {
        visibility = hidingStrategy
        alpha = 0.0f
    }
}

fun View.performHapticFeedback() {
    // Both flags make the long-press feedback play even when the view or the system setting has it
    // turned off.
    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING or HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
}

fun View.isVisibleOnScreen(): Boolean {
    val location = Rect()
    val visibility = getGlobalVisibleRect(location)

    // getGlobalVisibleRect returns false when the view is fully clipped; otherwise its rect is
    // checked against the whole display size from system metrics.
    val screenWidth = Resources.getSystem().displayMetrics.widthPixels
    val screenHeight = Resources.getSystem().displayMetrics.heightPixels
    val parentRect = Rect(0, 0, screenWidth, screenHeight)
    return visibility && Rect.intersects(location, parentRect)
}

fun View.isTouchEventInsideView(event: MotionEvent): Boolean {
    val location = IntArray(2)
    getLocationOnScreen(location)
    val viewX = location[0]
    val viewY = location[1]

    val right = viewX + width
    val bottom = viewY + height

    // Raw event coordinates are screen-based like getLocationOnScreen, and points on the edges
    // count as inside.
    return event.rawX >= viewX && event.rawX <= right &&
            event.rawY >= viewY && event.rawY <= bottom
}

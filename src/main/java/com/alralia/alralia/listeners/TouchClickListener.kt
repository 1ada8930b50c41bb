/*
 * Forwards every touch event to the onTouch callback, then calls onClick on release if the gesture
 * counts as a click. The press position is saved on ACTION_DOWN and compared on ACTION_UP.
 * Returning true consumes the whole touch stream.
 */
package com.alralia.alralia.listeners

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

class TouchClickListener(context: Context,
                         private val onTouch: (MotionEvent) -> Unit,
                         private val onClick: () -> Unit) : View.OnTouchListener {
    private val clickTimeThreshold = 100L
    private val clickPositionThreshold = ViewConfiguration.get(context).scaledTouchSlop
    private var startX = 0f
    private var startY = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        // Runs before the action check, so the callback also sees MOVE and CANCEL events; a CANCEL
        // never reaches onClick.
        onTouch(motionEvent)
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = motionEvent.x
                startY = motionEvent.y
            }

            MotionEvent.ACTION_UP -> {
                if (isAClick(motionEvent)) {
                    onClick()
                }
            }
        }

        return true
    }

    private fun isAClick(event: MotionEvent): Boolean {
        // && binds tighter than ||, so a click is either a release under 100 ms or a release of
        // any length within touch slop on both axes; e.g. held 400 ms and moved 3 px with a slop
        // of 8 still clicks.
        return event.eventTime - event.downTime < clickTimeThreshold || abs(event.x - startX) < clickPositionThreshold && abs(event.y - startY) < clickPositionThreshold
    }
}

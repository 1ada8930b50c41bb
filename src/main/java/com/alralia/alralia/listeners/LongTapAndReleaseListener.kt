package com.alralia.alralia.listeners

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View

abstract class LongTapAndReleaseListener : View.OnTouchListener {
    private val clickThreshold = 200L
    private val handler = Handler(Looper.getMainLooper())

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Drops any start still queued from an earlier press, so each press schedules at
                // most one onActionStart.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({ onActionStart() }, clickThreshold)
            }

            MotionEvent.ACTION_UP -> {
                // If it was a short tap, remove pending start callbacks and treat like a default tap
                if (isAClick(event)) {
                    handler.removeCallbacksAndMessages(null)
                    v.performClick()
                } else {
                    onActionEnd()
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                // A cancelled press never clicks: drop a pending start, or end a hold already begun
                handler.removeCallbacksAndMessages(null)
                if (!isAClick(event)) {
                    onActionEnd()
                }
            }
        }
        // Always consumes the event so this listener keeps receiving the rest of the gesture,
        // including ACTION_UP.
        return true
    }

    abstract fun onActionStart()

    abstract fun onActionEnd()

    private fun isAClick(event: MotionEvent): Boolean {
        // A press shorter than 200 ms is a tap: a 150 ms press is a click, and a 250 ms press ends
        // a hold.
        return event.eventTime - event.downTime < clickThreshold
    }
}

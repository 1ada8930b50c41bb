/*
 * Shows a countdown as hh:mm:ss text that updates once a second through a CountDownTimer. start
 * replaces any running timer and turns the text red once less than warnUntilExpiredMillis remain.
 * On expiry the view shows zeros in red and calls the listener given to setOnFinishListener.
 * Detaching from the window cancels the timer.
 */
package com.alralia.alralia.components

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.alralia.alralia.R

class CountDownTimerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private var timer: CountDownTimer? = null
    private var onFinishListener: (() -> Unit)? = null

    fun start(expiresInMillis: Long, warnUntilExpiredMillis: Long) {
        timer?.cancel()

        // A deadline that has already passed skips the timer and finishes at once, still calling
        // the listener.
        if (expiresInMillis <= 0) {
            onFinish()
            return
        }

        // Resets the red color that an earlier countdown may have left.
        setTextColor(Color.WHITE)

        timer = object : CountDownTimer(expiresInMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Remaining time is truncated to whole seconds, e.g. 3,725,400 ms gives 3725 s,
                // shown as 01:02:05.
                val timeInSeconds = millisUntilFinished / 1000
                val hours = timeInSeconds / 3600
                val minutes = timeInSeconds % 3600 / 60
                val seconds = timeInSeconds % 60

                val secondsString = if (seconds < 10) "0$seconds" else "$seconds"
                val minutesString = if (minutes < 10) "0$minutes" else "$minutes"
                // Hours are not wrapped at 24, so 100 hours or more print with three digits.
                val hourString = if (hours < 10) "0$hours" else "$hours"

                text = "$hourString:$minutesString:$secondsString"
                if (millisUntilFinished < warnUntilExpiredMillis) {
                    setTextColor(context.getColor(R.color.warnings_red))
                }
            }

            override fun onFinish() {
                this@CountDownTimerView.onFinish()
            }
        }.start()
    }

    /**
     * Cancelling does not run onFinish, so stopping leaves the last text shown and never calls the
     * listener.
     */
    fun stop() {
        timer?.cancel()
    }

    private fun onFinish() {
        text = "00:00:00"
        setTextColor(context.getColor(R.color.warnings_red))
        onFinishListener?.invoke()
    }

    fun setOnFinishListener(listener: () -> Unit) {
        onFinishListener = listener
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer?.cancel()
    }
}

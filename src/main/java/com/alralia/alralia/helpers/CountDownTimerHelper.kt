/*
 * Wraps a CountDownTimer that reports the remaining time once per second as zero-padded hour,
 * minute and second strings plus an alert flag. Listeners are read at each tick, and start cancels
 * any running timer before creating a new one.
 */
package com.alralia.alralia.helpers

import android.os.CountDownTimer

class CountDownTimerHelper {
    private var timer: CountDownTimer? = null
    private var onFinishListener : (() -> Unit)? = null
    private var onTickListener : ((hoursLeft: String, minutesLeft: String, secondsLeft: String, shouldAlert: Boolean) -> Unit)? = null

    fun start(expiresInMillis: Long, warnUntilExpiredMillis: Long) {
        timer?.cancel()
        if (expiresInMillis > 0) {
            timer = object : CountDownTimer(expiresInMillis, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // For 3,723,500 ms left: hours 1, minutes 123,500 / 60,000 = 2, seconds 3,500
                    // / 1000 = 3, giving "01", "02", "03"; 100 or more hours gives three digits.
                    val hours = (millisUntilFinished / (1000 * 60 * 60))
                    val minutes = (millisUntilFinished % (1000 * 60 * 60) / (1000 * 60))
                    val seconds = (millisUntilFinished % (1000 * 60) / 1000)

                    val paddedSeconds = if (seconds < 10) "0$seconds" else "$seconds"
                    val paddedMinutes = if (minutes < 10) "0$minutes" else "$minutes"
                    val paddedHours = if (hours < 10) "0$hours" else "$hours"

                    onTickListener?.invoke(paddedHours, paddedMinutes, paddedSeconds, millisUntilFinished < warnUntilExpiredMillis)
                }

                override fun onFinish() {
                    this@CountDownTimerHelper.onFinish()
                }
            }.start()
        } else {
            // A zero or negative expiry finishes at once, with no ticks.
            this.onFinish()
        }
    }

    fun stop() {
        timer?.cancel()
    }

    private fun onFinish() {
        // A final all-zero tick with the alert on comes before the finish callback; stop cancels
        // without reaching here.
        onTickListener?.invoke("00", "00", "00", true)
        onFinishListener?.invoke()
    }

    fun setOnFinishListener(listener: () -> Unit) {
        onFinishListener = listener
    }

    fun setOnTickListener(listener: (hoursLeft: String, minutesLeft: String, secondsLeft: String, shouldAlert: Boolean) -> Unit) {
        onTickListener = listener
    }
}

package com.alralia.alralia.helpers

import android.util.Log

object Logger {
    private const val TAG = "AlraLia"

    /**
     * Writes the error and its stack trace to the error log; nothing is rethrown.
     */
    fun err(error: Throwable) {
        Log.e(TAG, error.message ?: error.javaClass.name, error)
    }
}

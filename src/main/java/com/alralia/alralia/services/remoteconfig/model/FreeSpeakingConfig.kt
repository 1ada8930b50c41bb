/*
 * Holds a single maximum recording duration in milliseconds; @Keep preserves it under code
 * shrinking.
 */
package com.alralia.alralia.services.remoteconfig.model

import android.annotation.SuppressLint
import androidx.annotation.Keep

@SuppressLint("UnsafeOptInUsageError")
@Keep
data class FreeSpeakingConfig(
    val maxRecordingDurationMs: Int
)

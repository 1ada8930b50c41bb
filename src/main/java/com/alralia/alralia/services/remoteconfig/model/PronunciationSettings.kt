/*
 * Holds speech timing and sensitivity values, defaulting to timeout 2000, 7 phonemes per second,
 * sensitivity 80 and beginner sensitivity 50.
 */
package com.alralia.alralia.services.remoteconfig.model

import androidx.annotation.Keep

@Keep
data class PronunciationSettings(
    val endOfSpeechTimeout: Long = 2000L,
    val phonemesPerSecond: Int = 7,
    val sensitivity: Int = 80,
    val beginnerSensitivity: Int = 50,
)

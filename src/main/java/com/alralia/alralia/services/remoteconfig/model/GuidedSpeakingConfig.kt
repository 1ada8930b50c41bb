/*
 * Carries one float similarity sensitivity; @Keep preserves the class under code shrinking.
 */
package com.alralia.alralia.services.remoteconfig.model

import androidx.annotation.Keep

@Keep
data class GuidedSpeakingConfig(
    val similaritySensitivity: Float
)

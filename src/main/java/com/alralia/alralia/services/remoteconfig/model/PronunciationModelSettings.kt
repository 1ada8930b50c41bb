/*
 * Describes a model by version, key and download URL, defaulting to zero and empty strings.
 */
package com.alralia.alralia.services.remoteconfig.model

import androidx.annotation.Keep

@Keep
data class PronunciationModelSettings(
    val version: Int = 0,
    val key: String = "",
    val downloadUrl: String = "",
)

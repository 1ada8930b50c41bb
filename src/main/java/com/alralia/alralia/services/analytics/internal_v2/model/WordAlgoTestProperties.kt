/*
 * Holds a model string and Float rate that Gson names skip_rate.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

internal data class WordAlgoTestProperties(
    val model: String,
    @SerializedName("skip_rate") val skipRate: Float,
)

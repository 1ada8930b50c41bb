package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

/**
 * FirstLaunchEventProblem properties.
 *
 * @property error Whether an error happened.
 * @property errorMessage Message of the error that happened.
 * @property eventVersion Version of this event.
 * @property totalCores Total number of cores.
 * @property screenDiagInch Screen diagonal in inches.
 */
data class FirstLaunchEventProblemProperties(
    val error: Boolean,
    @SerializedName("error_message")
    val errorMessage: String?,
    @SerializedName("event_version")
    val eventVersion: Int?,
    @SerializedName("total_cores")
    val totalCores: Int?,
    @SerializedName("screen_diag_inch")
    val screenDiagInch: Float?,
)

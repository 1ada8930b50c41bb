/*
 * Request body marking a tip completed or not; Gson names the ids "tip" and "journey_unit".
 */
package com.alralia.alralia.networking.model.tips

import com.google.gson.annotations.SerializedName

data class TipsProgressRequestData(
    @SerializedName("tip") val tipId: Int,
    val completed: Boolean,
    @SerializedName("journey_unit") val journeyUnitId: Int?
)

/*
 * Gson maps the JSON key time_in_seconds onto the integer timeInSeconds.
 */
package com.alralia.alralia.networking.model.activitytime

import com.google.gson.annotations.SerializedName

data class ActivityTimeResponseData(
    @SerializedName("time_in_seconds")
    val timeInSeconds: Int
)

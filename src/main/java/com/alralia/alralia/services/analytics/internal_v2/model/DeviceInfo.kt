package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

/**
 * device information.
 */
data class DeviceInfo(
    var network: String,

    val manufacturer: String,

    val model: String,

    @SerializedName("os_version")
    val osVersion: String,

    @SerializedName("screen_width_inch")
    var screenWidthInch: Float,

    @SerializedName("screen_height_inch")
    var screenHeightInch: Float,

    @SerializedName("core_frequencies")
    var coreFrequencies: List<Int>,
)

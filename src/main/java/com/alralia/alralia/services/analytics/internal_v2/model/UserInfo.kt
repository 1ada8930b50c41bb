/*
 * Pairs a locale string with an Int offset, serialized as timezone_offset_seconds.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

data class UserInfo(
    val locale: String,
    @SerializedName("timezone_offset_seconds") val timezoneOffsetSeconds: Int,
)

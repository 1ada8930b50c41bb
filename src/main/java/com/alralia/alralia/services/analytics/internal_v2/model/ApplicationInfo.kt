/*
 * Holds app version and build number, serialized by Gson as app_version and app_build_number.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

data class ApplicationInfo(
    @SerializedName("app_version")
    val appVersion: String,

    @SerializedName("app_build_number")
    val appBuildNumber: String,
)

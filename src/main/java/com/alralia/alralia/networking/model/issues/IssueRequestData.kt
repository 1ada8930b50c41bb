/*
 * Holds the fields of an issue report, and the SerializedName annotations map them to snake_case
 * JSON keys.
 */
package com.alralia.alralia.networking.model.issues

import com.google.gson.annotations.SerializedName

/**
 * The first six fields are required, the content, English level and extended fields default to
 * null, and platform defaults to ANDROID.
 */
data class IssueRequestData(
    @SerializedName("kind_of_issue") val kindOfIssue: String,
    val message: String,
    @SerializedName("os_version") val osVersion: String,
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("app_name") val appName: String,
    @SerializedName("device_model") val deviceModel: String,
    @SerializedName("content_id") val contentId: Int? = null,
    @SerializedName("english_level") val englishLevel: String? = null,
    @SerializedName("extended_type") val extendedType: String? = null,
    @SerializedName("extended_content") val extendedContent: String? = null,
    val platform: String = "ANDROID"
)

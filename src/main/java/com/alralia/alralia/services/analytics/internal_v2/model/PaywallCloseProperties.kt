/*
 * Paywall-close payload whose snake_case JSON keys come from the SerializedName annotations, not
 * the property names.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

data class PaywallCloseProperties(
        @SerializedName("paywall_session_id")
        val paywallSessionId: String,
        @SerializedName("paywall_total_time_seconds")
        val paywallTotalTimeSeconds: Float
)

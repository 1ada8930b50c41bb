/*
 * Paywall-open payload pairing a paywall session id with a paywall type under snake_case keys.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

data class PaywallOpenProperties(
        @SerializedName("paywall_session_id")
        val paywallSessionId: String,
        @SerializedName("paywall_type")
        val paywallType: String
)

/*
 * Gson reads a reply holding a both-flows flag and an optional current flow name.
 */
package com.alralia.alralia.networking.model.journey

import com.google.gson.annotations.SerializedName

data class JourneyFlowVersionResponse(
    @field:SerializedName("use_both_flow")
    val useBothFlows: Boolean,

    @field:SerializedName("current_flow")
    val currentFlow: String?
)

/*
 * Converts the flow-version response into typed flow settings.
 */
package com.alralia.alralia.modules.journey.model

import com.alralia.alralia.networking.model.journey.JourneyFlowVersionResponse

data class JourneyFlowData(
    val useBothFlows: Boolean,
    val currentFlow: JourneyFlowType
) {
    companion object {
        /**
         * Matching is exact and case-sensitive: "v2" and "v3" map to their types, and any other
         * string, such as "V2", becomes UNDEFINED.
         */
        fun parse(model: JourneyFlowVersionResponse): JourneyFlowData =
            JourneyFlowData(
                useBothFlows = model.useBothFlows,
                currentFlow = when (model.currentFlow) {
                    "v2" -> JourneyFlowType.V2
                    "v3" -> JourneyFlowType.V3
                    else -> JourneyFlowType.UNDEFINED
                }
            )
    }
}

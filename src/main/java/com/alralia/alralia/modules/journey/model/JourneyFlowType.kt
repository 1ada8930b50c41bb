/*
 * Journey flow variants, with UNDEFINED for any unrecognized version.
 */
package com.alralia.alralia.modules.journey.model

enum class JourneyFlowType {
    V2, V3, UNDEFINED
}

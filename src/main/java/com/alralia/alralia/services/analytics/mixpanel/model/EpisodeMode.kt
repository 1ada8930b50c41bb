/*
 * Episode modes named in analytics events: practice, action or unknown.
 */
package com.alralia.alralia.services.analytics.mixpanel.model

enum class EpisodeMode {
    PRACTICE,
    ACTION,
    UNKNOWN,
}

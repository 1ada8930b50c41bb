/*
 * Episode start mode; Gson writes each constant by its name.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

enum class EpisodeStartMode {
    ACTION,
    PRACTICE,
}

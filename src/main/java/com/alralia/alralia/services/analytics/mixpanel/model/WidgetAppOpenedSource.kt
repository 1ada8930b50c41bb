package com.alralia.alralia.services.analytics.mixpanel.model

/**
 * What a widget opened the app from, streak or practice, for analytics.
 */
enum class WidgetAppOpenedSource {
    STREAK,
    PRACTICE,
}

package com.alralia.alralia.services.analytics.internal

/**
 * Creates the Service proxy from InternalAnalytics.retrofit.
 */
internal val internalAnalyticsServiceLambda = {
    InternalAnalytics.retrofit.create(InternalAnalytics.Service::class.java)
}

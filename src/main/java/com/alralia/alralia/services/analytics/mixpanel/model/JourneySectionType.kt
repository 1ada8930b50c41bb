/*
 * Tells old journey sections from current ones in analytics events.
 */
package com.alralia.alralia.services.analytics.mixpanel.model

enum class JourneySectionType {
    OLD,
    CURRENT,
}

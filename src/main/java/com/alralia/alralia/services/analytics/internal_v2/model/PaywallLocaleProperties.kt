/*
 * Payload whose only property is a locale string, kept as given.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

data class PaywallLocaleProperties(
        val locale: String
)

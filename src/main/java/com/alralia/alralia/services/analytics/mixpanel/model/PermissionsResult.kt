/*
 * Outcome of a permission request for analytics: granted or denied.
 */
package com.alralia.alralia.services.analytics.mixpanel.model

enum class PermissionsResult {
    GRANTED,
    DENIED,
}

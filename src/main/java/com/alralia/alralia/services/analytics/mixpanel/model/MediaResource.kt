/*
 * Media resources for analytics events; Telegram is the only value.
 */
package com.alralia.alralia.services.analytics.mixpanel.model

enum class MediaResource {
    TELEGRAM,
}

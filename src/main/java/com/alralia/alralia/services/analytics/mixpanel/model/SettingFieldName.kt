package com.alralia.alralia.services.analytics.mixpanel.model

/**
 * Names of settings entries for analytics, such as language or support.
 */
enum class SettingFieldName {
    LANGUAGE,
    RESTORE,
    TERMS,
    SUPPORT,
    INVITE,
}

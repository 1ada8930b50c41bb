package com.alralia.alralia.services.analytics.internal_v2.model

/**
 * LanguageChange properties.
 *
 * @property language New language.
 */
data class LanguageChangeProperties(
    val language: String,
)

package com.alralia.alralia.services.analytics.internal_v2.model

/**
 * SignIn and SignInTry properties.
 *
 * @property email User's email; null when the sign-in gave none.
 */
data class SignInProperties(
    val email: String?,
)

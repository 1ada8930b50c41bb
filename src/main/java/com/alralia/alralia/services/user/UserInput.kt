/*
 * Declares a user account service covering authorization checks, email-link sign-in, account
 * deletion and logout, reporting outcomes through suspend return values or a callback.
 */
package com.alralia.alralia.services.user

import android.net.Uri

interface UserInput {
    suspend fun userHasAuthorized(): Boolean
    suspend fun authorize(): Boolean
    suspend fun authorize(emailLink: Uri, email: String): AuthorizationResult
    fun sendSignInLink(email: String, packageName: String, callback: AuthorizationCallback)
    suspend fun delete(): Boolean
    fun logout(callback: AuthorizationCallback)
    val email: String
    val id: String

    /**
     * The error is nullable, so a result can carry no exception.
     */
    data class AuthorizationResult(val success: Boolean, val error: Exception?)

    interface AuthorizationCallback {
        fun success()
        fun failure(e: Exception)
    }
}

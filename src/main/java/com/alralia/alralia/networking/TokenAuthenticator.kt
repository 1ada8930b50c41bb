/*
 * Retries a rejected request with a force-refreshed Firebase ID token in a Bearer header, and
 * gives up when there is no user, no token, or a prior retry.
 */
package com.alralia.alralia.networking

import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class TokenAuthenticator : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        // A prior response means this request is already a retry, so returning null stops the
        // retrying.
        if (response.priorResponse != null) return null
        val firebaseAuthToken: String? = getUpdatedToken()
        if (!firebaseAuthToken.isNullOrEmpty()) {
            return response.request
                .newBuilder()
                .header("Authorization", "Bearer $firebaseAuthToken")
                .build()
        }
        return null
    }

    private fun getUpdatedToken(): String? {
        var token: String? = null
        FirebaseAuth.getInstance().currentUser?.let {
            try {
                // Tasks.await blocks this OkHttp thread until the refresh finishes.
                token = Tasks.await(it.getIdToken(true)).token
            } catch (e: Exception) {}
        }
        return token
    }
}

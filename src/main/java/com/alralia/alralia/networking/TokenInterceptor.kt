/*
 * Adds a JSON content type to every outgoing request and, when a Firebase user is signed in, that
 * user's ID token as a Bearer header.
 */
package com.alralia.alralia.networking

import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class TokenInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original: Request = chain.request()
        val requestBuilder: Request.Builder = original.newBuilder()

        requestBuilder.header("Content-Type", "application/json")
        FirebaseAuth.getInstance().currentUser?.let {
            try {
                // Passing false reuses the cached token unless it has expired; Tasks.await blocks
                // the network thread meanwhile, and a failure sends the request without
                // Authorization.
                val firebaseToken = Tasks.await(it.getIdToken(false)).token
                requestBuilder.header("Authorization", "Bearer ${firebaseToken.orEmpty()}")
            } catch (e: Exception) {
            }
        }

        return chain.proceed(requestBuilder.build())
    }
}

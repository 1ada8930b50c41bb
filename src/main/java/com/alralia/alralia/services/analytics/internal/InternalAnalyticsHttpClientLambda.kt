package com.alralia.alralia.services.analytics.internal

import com.alralia.alralia.networking.TokenAuthenticator
import com.alralia.alralia.networking.TokenInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * Each call builds a new client with two-minute timeouts. OkHttp consults the authenticator after
 * a 401 response.
 */
internal val internalAnalyticsHttpClientLambda = {
    OkHttpClient
        .Builder()
        .connectTimeout(2, TimeUnit.MINUTES)
        .readTimeout(2, TimeUnit.MINUTES)
        .writeTimeout(2, TimeUnit.MINUTES)
        .addInterceptor( TokenInterceptor())
        .authenticator(TokenAuthenticator())
        .build()
}

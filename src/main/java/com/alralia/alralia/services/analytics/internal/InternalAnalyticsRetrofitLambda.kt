package com.alralia.alralia.services.analytics.internal

import com.google.gson.GsonBuilder
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * serializeNulls makes Gson send null fields as JSON null instead of dropping them.
 * InternalAnalytics.httpClient is read on every call.
 */
internal val internalAnalyticsRetrofitLambda = {
    val client = InternalAnalytics.httpClient
    val gson = GsonBuilder().serializeNulls().create()

    Retrofit
        .Builder()
        .baseUrl(System.getProperty("alralia.analytics.url", "https://analytics.example:82"))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
}

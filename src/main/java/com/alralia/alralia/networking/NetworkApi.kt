package com.alralia.alralia.networking

import java.net.ConnectException
import java.net.UnknownHostException
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit service of the app. The base URL comes from the "alralia.api.url" system
 * property and is read once, when service is first used.
 */
object NetworkApi {

    /**
     * Called, on the request's own thread, each time a request cannot reach the server (no
     * network, unknown host, refused connection). The request still fails with its IOException.
     */
    var onConnectionError: (() -> Unit)? = null

    val service: NetworkApiService by lazy {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                try {
                    chain.proceed(chain.request())
                } catch (e: UnknownHostException) {
                    onConnectionError?.invoke()
                    throw e
                } catch (e: ConnectException) {
                    onConnectionError?.invoke()
                    throw e
                }
            }
            .addInterceptor(TokenInterceptor())
            .authenticator(TokenAuthenticator())
            .build()

        Retrofit.Builder()
            .baseUrl(System.getProperty("alralia.api.url", "https://api.example/"))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(NetworkApiService::class.java)
    }
}

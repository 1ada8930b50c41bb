/*
 * The main module's suspending network calls, implemented by MainNetworking.
 */
package com.alralia.alralia.modules.main.networking

interface MainNetworkingInput {
    suspend fun healthCheck()

    suspend fun prepareUnspeakable()

    suspend fun getShowWinbackOffer(): Boolean
}

/*
 * Warms the video proxy cache by reading a URL through the proxy on the IO dispatcher and
 * discarding the bytes, so the cache server stores the content as it streams.
 */
package com.alralia.alralia.extensions

import android.util.Log

import com.danikula.videocache.HttpProxyCacheServer

import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Call this to start loading
suspend fun HttpProxyCacheServer.cacheUrlAsync(url: String) {
    withContext(Dispatchers.IO) {
        try {
            Log.d("cacheUrlAsync - Started!", url)
            URL(this@cacheUrlAsync.getProxyUrl(url)).openStream().use { stream ->
                val dataBuffer = ByteArray(1024)
                // Reading to end of stream is what pulls the whole file through the proxy, and
                // failures are only printed.
                while (stream.read(dataBuffer) != -1) { }
            }
            Log.d("cacheUrlAsync - Done!", url)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

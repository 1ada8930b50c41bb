/*
 * Declares the recognition contract: register a listener, then call recognize with a WAV path and
 * target, and receive either the result image path or an exception through the listener. The
 * companion holds the endpoint and credentials.
 */
package com.alralia.alralia.services.intonation

interface IntonationServiceType {

    companion object {
        const val SERVICE_USER_NAME: String = "YOUR_SERVICE_USER"
        const val SERVICE_PASSWORD: String = "YOUR_SERVICE_PASSWORD"
        const val SERVICE_PATH: String = "http://203.0.113.1:8000/intonations/"
    }

    fun setListener(listener: IntonationServiceType.IntonationListener)

    fun recognize(filepath: String, target: String)

    interface IntonationListener {
        fun onRecognized(resultFilePath: String)
        fun onError(exception: Exception)
    }
}

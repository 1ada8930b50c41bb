package com.alralia.alralia.services.linking

import com.alralia.alralia.services.linking.model.LinkingResponse

/**
 * Recognition service
 */
interface LinkingServiceType {

    companion object {

        // Service configuration
        const val SERVICE_PATH = "http://203.0.113.10:81/linking"
        const val SERVICE_USER_NAME = "ipa-recognizer-user"
        const val SERVICE_PASSWORD = "SERVICE_PASSWORD_PLACEHOLDER"
    }

    /**
     * Set listener for this service
     * @param listener the listener
     */
    fun setListener(listener: LinkingListener)

    /**
     * Recognizes a phrase
     * @param filepath path of the recorded WAV file
     */
    fun recognize(filepath: String)

    interface LinkingListener {

        /**
         * Called when the IPA recognizer service finished a recognition request
         * @param response the recognition result
         */
        fun onRecognized(response: LinkingResponse)

        /**
         * Called if an exception occurred.
         *
         * @param exception the exception that occurred.
         */
        fun onError(exception: Exception)
    }

}

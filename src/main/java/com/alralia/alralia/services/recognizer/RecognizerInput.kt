/*
 * Declares the contract for starting, stopping, cancelling and releasing a phrase recorder with
 * recognition, plus the Callback through which it reports recognized text, finished file paths,
 * speech activity, amplitude and errors.
 */
package com.alralia.alralia.services.recognizer

interface RecognizerInput {
    fun start(phraseId: Int, phrase: String, phraseTimeout: Long, endOfSpeechTimeout: Long, withRecognition: Boolean)
    fun start(fileName: String, index: Int, rateIsSlower: Boolean, phrase: String)
    fun stop()
    fun cancel()
    fun destroy()
    fun setListener(callback: Callback)

    interface Callback {
        fun onRecognized(index: Int, hypothesis: String)
        fun onFileRecorded(index: Int, filepath: String)
        fun onUserIsSpeaking(isSpeaking: Boolean)
        fun onUserSpeechAmplitude(amplitude: Int)
        fun onError(error: String)
        fun onRecognitionStart()
    }
}

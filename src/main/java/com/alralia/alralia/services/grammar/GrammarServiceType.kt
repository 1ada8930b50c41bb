package com.alralia.alralia.services.grammar

import com.alralia.alralia.services.grammar.model.GrammarResult
import java.io.IOException

interface GrammarServiceType {
    /**
     * Passes the audio file to the recognize service. Only returns recognized text
     * @param filepath Absolute path to the audio file
     */
    @Throws(IOException::class)
    fun getRecognizedText(filepath: String): String
    /**
     * Passes the audio file and text to speech service. Delivers both GrammarResult and recognized text to the listener
     * @param filepath Absolute path to the audio file
     * @param target Text to check against
     */
    fun recognize(filepath: String, target: String?, withNativeness: Boolean, phraseMeaningTasks: Map<Int, String>?)
    fun setListener(listener: GrammarListener)

    interface GrammarListener {
        fun onRecognized(textResult: String, grammarResult: GrammarResult)
        fun onError(exception: Exception)
    }

    companion object {
        const val SERVICE_COMPARE_USER_NAME = "COMPARE_USER_NAME_PLACEHOLDER"
        const val SERVICE_COMPARE_PASSWORD = "COMPARE_PASSWORD_PLACEHOLDER"
        const val SERVICE_COMPARE_PATH = "http://203.0.113.10:8882/compare"
        const val SERVICE_COMPARE_NATIVENESS_PATH = "http://203.0.113.10:8882/compare_nativeness"
        const val SERVICE_RECOGNIZE_USER_NAME = "RECOGNIZE_USER_NAME_PLACEHOLDER"
        const val SERVICE_RECOGNIZE_PASSWORD = "RECOGNIZE_PASSWORD_PLACEHOLDER"
        const val SERVICE_RECOGNIZE_PATH = "http://203.0.113.10:8881/recognize"
    }
}

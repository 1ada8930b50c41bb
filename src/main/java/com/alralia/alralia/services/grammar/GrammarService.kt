/*
 * Turns a recorded audio file into grammar feedback in two network steps. First the file is
 * resampled with FFmpeg and uploaded to a speech recognizer. Then the recognized text is posted to
 * a comparison service, and its JSON reply is parsed into a GrammarResult. recognize starts this
 * work on the IO dispatcher of the service's MainScope and returns at once. Every outcome, success
 * or error, is handed to the registered listener on the main thread, so nothing is reported unless
 * setListener was called first.
 */
package com.alralia.alralia.services.grammar

import com.arthenica.ffmpegkit.FFmpegKit
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.alralia.alralia.services.grammar.model.GrammarResult
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class GrammarService : GrammarServiceType, CoroutineScope by MainScope() {
    /**
     * Only one listener is held; a later setListener call replaces the earlier one, and each
     * callback uses whichever listener is set when it fires.
     */
    private var listener: GrammarServiceType.GrammarListener? = null
    override fun setListener(listener: GrammarServiceType.GrammarListener) {
        this.listener = listener
    }

    override fun recognize(
        filepath: String,
        target: String?,
        withNativeness: Boolean,
        phraseMeaningTasks: Map<Int, String>?
    ) {
        // The FFmpeg conversion and both blocking HTTP calls run off the main thread here; the
        // caller gets no result directly, only listener callbacks.
        launch(Dispatchers.IO) {
            startGrammarRecognition(filepath, target, withNativeness, phraseMeaningTasks)
        }
    }

    private suspend fun startGrammarRecognition(
        filepath: String,
        target: String?,
        withNativeness: Boolean,
        phraseMeaningTasks: Map<Int, String>?
    ) {
        try {
            // Trimming comes before both checks, so whitespace-only text counts as empty and the
            // limit applies to trimmed text: 500 characters pass, 501 raise
            // TextLengthLimitException.
            val recognizedText = getRecognizedText(filepath).trim()
            if (recognizedText.isEmpty()) {
                withContext(Dispatchers.Main) {
                    listener?.onError(Exception("Recognized text is empty."))
                }
                return
            } else if (recognizedText.length > 500) {
                withContext(Dispatchers.Main) {
                    listener?.onError(TextLengthLimitException("Text length exceeds the limit of 500 characters."))
                }
                return
            }
            val grammarResult =
                getGrammarResultResponse(recognizedText, target, withNativeness, phraseMeaningTasks)
            withContext(Dispatchers.Main) {
                listener?.onRecognized(recognizedText, grammarResult)
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                listener?.onError(e)
            }
        }
    }

    @Throws(IOException::class)
    override fun getRecognizedText(filepath: String): String {
        // For example, /a/rec.wav becomes /a/rec-prepared.wav, and the -y flag below overwrites
        // any file left there by an earlier run.
        val preparedFile: String = filepath.replace(".wav", "-prepared.wav")
        // Convert to 16 kHz mono before uploading to the recognizer
        FFmpegKit.executeWithArguments(
            arrayOf("-i", filepath, "-ar", "16000", "-b:a", "16k", "-ac", "1", "-y", preparedFile)
        )
        val file = File(preparedFile)
        val requestBody: RequestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                "file",
                file.name,
                file.asRequestBody("audio/*".toMediaTypeOrNull())
            )
            .build()
        val credential: String = Credentials.basic(
            "ASR_USER",
            "ASR_PASSWORD"
        )
        val request = Request.Builder()
            .url(GrammarServiceType.SERVICE_RECOGNIZE_PATH)
            .addHeader("Authorization", credential)
            .post(requestBody)
            .build()
        // Each call builds a new client with two-minute connect, read and write timeouts.
        val recognizeResponse: Response = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .build()
            .newCall(request)
            .execute()
        // A non-2xx status closes the response and throws, which startGrammarRecognition turns
        // into an onError callback.
        if (!recognizeResponse.isSuccessful) {
            recognizeResponse.close()
            throw IOException("Unexpected response code ${recognizeResponse.code}")
        }
        // The reply is expected to be a JSON object whose result string holds the recognized text.
        return Gson().fromJson(recognizeResponse.body?.string(), RecognizeResponse::class.java).result
    }

    @Throws(IOException::class)
    private fun getGrammarResultResponse(
        recognized: String,
        target: String?,
        withNativeness: Boolean,
        phraseMeaningTasksMap: Map<Int, String>?
    ): GrammarResult {
        // serializeNulls makes target_sentence and task appear as JSON null instead of being left
        // out when they have no value.
        val gson: Gson = GsonBuilder().serializeNulls().create()
        // Tasks are sent only in nativeness mode; a map {3: "x"} becomes [{"id": 3, "text": "x"}],
        // and otherwise task is null.
        val phraseMeaningTasks: List<PhraseMeaningTask>? = if (withNativeness && phraseMeaningTasksMap != null) {
            phraseMeaningTasksMap.entries.map { PhraseMeaningTask(id = it.key, text = it.value) }
        } else {
            null
        }
        val body = gson.toJson(
            CompareRequest(
                recognizedSentence = recognized,
                targetSentence = target,
                phraseMeaningTasks = phraseMeaningTasks
            )
        ).toRequestBody(
            "application/json; charset=utf-8".toMediaTypeOrNull()
        )
        val credential: String = Credentials.basic(
            "GRAMMAR_USER",
            "GRAMMAR_PASSWORD"
        )
        // The same withNativeness flag picks both the endpoint and whether tasks are included.
        val url: String =
            if (withNativeness) GrammarServiceType.SERVICE_COMPARE_NATIVENESS_PATH else GrammarServiceType.SERVICE_COMPARE_PATH
        val request: Request = Request.Builder()
            .url(url)
            .addHeader("Authorization", credential)
            .post(body)
            .build()
        // The response is checked the same way as in recognition before its body is parsed into a
        // GrammarResult.
        return gson.fromJson(
            OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .build()
                .newCall(request)
                .execute()
                .also { response ->
                    if (!response.isSuccessful) {
                        response.close()
                        throw IOException("Unexpected response code ${response.code}")
                    }
                }
                .body
                ?.string(),
            GrammarResult::class.java
        )
    }

    private data class RecognizeResponse (val result: String)
    private data class CompareRequest (
        @SerializedName("recognized_sentence") val recognizedSentence: String,
        @SerializedName("target_sentence") val targetSentence: String?,
        @SerializedName("task") val phraseMeaningTasks: List<PhraseMeaningTask>?
    )

    private data class PhraseMeaningTask(val id: Int, val text: String)
    /**
     * This is public so an onError handler can tell the length-limit case apart from other
     * failures.
     */
    class TextLengthLimitException(message: String): Exception(message)
}

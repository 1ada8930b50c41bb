/*
 * Converts a recorded WAV file to 16 kHz mono with FFmpeg, uploads it with a target string to a
 * remote intonation endpoint using basic auth, and saves the returned image next to the audio
 * file. recognize starts the work on an IO-dispatched coroutine, and startIntonationRecognition
 * then runs the blocking HTTP call. The image path or an error is delivered to the listener on the
 * main thread, and results are dropped while no listener is set.
 */
package com.alralia.alralia.services.intonation

import com.arthenica.ffmpegkit.FFmpegKit
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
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
import okhttp3.Response
import okio.BufferedSink
import okio.buffer
import okio.sink

class IntonationService : IntonationServiceType,
    CoroutineScope {

    private var listener : IntonationServiceType.IntonationListener? = null
    private val mainScope = MainScope()
    /**
     * Delegating to MainScope makes launch default to the main dispatcher, which is why recognize
     * passes Dispatchers.IO explicitly.
     */
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

    override fun setListener(listener: IntonationServiceType.IntonationListener) {
        this.listener = listener
    }

    override fun recognize(filepath: String, target: String) {
        // For example, "/rec/a.wav" becomes "/rec/a-prepared.wav"; replace changes every ".wav"
        // occurrence in the path.
        val outputPath = filepath.replace(".wav", "-prepared.wav")
        // Resamples to 16000 Hz, one channel, 16k bitrate; -y overwrites an earlier prepared file
        // of the same name.
        val command = " -i $filepath -ar 16000 -b:a 16k -ac 1 -y $outputPath"

        launch(Dispatchers.IO) {
            // execute blocks until FFmpeg finishes, so the prepared file exists before the upload;
            // its returned session is not inspected.
            FFmpegKit.execute(command)
            startIntonationRecognition(outputPath, target)
        }
    }

    private suspend fun startIntonationRecognition(outputPath: String, target: String) {
        try {
            val wavFile = File(outputPath)
            val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", wavFile.name, RequestBody.create("audio/*".toMediaTypeOrNull(), wavFile))
                .addFormDataPart("target", target)
                .build()
            val authHeader = Credentials.basic(IntonationServiceType.SERVICE_USER_NAME, IntonationServiceType.SERVICE_PASSWORD)
            val request: Request = Request.Builder()
                .url(IntonationServiceType.SERVICE_PATH)
                .addHeader("Authorization", authHeader)
                .post(requestBody)
                .build()

            // HTTP client with longer timeouts
            val intonationClient = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .build()

            // execute the request
            val response: Response = intonationClient.newCall(request).execute()

            // Only status 200 with a body counts as success; any other status reaches onError with
            // the response message.
            if (response.code == 200 && response.body != null) {
                // The millisecond timestamp keeps successive results from overwriting each other.
                val file: File = File(wavFile.parentFile, "intonation_${System.currentTimeMillis()}.png").apply {
                    deleteOnExit()
                }

                val sink: BufferedSink = file.sink().buffer()

                // use closes both source and sink even if copying throws.
                response.body!!.source().use { source ->
                    sink.use { out ->
                        out.writeAll(source)
                    }
                }

                // Callbacks are switched to the main thread.
                withContext(Dispatchers.Main) {
                    listener?.onRecognized(file.absolutePath)
                }
            } else {
                response.close()
                withContext(Dispatchers.Main) {
                    listener?.onError(Exception(response.message))
                }
            }

        } catch (e: Exception) {
            // Failures from building, sending or saving all end up here as onError.
            withContext(Dispatchers.Main) {
                listener?.onError(e)
            }
        }
    }

}

/*
 * Converts a recorded WAV file with FFmpeg into 16 kHz mono audio, posts it with the target text
 * and model flags as a multipart form to a recognition server using HTTP basic auth, and hands the
 * parsed JSON result or any exception to a single listener on the main thread. recognize starts an
 * IO coroutine and records it as activeJob, and only the job that is still activeJob may deliver,
 * so a newer call silences an older one. cancel only clears waitingForRecognitionResult, which
 * blocks a success callback but not an error callback.
 */
package com.alralia.alralia.services.pronunciation

import com.arthenica.ffmpegkit.FFmpegKit
import com.google.gson.Gson
import com.alralia.alralia.services.pronunciation.model.PronunciationResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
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
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

class PronunciationService(private var isBeginnerModel: Boolean) : PronunciationServiceType, CoroutineScope by MainScope() {
    /**
     * Set by recognize and cleared by cancel or on delivery; it is touched from the caller's
     * thread and from the Main dispatcher, hence volatile.
     */
    @Volatile
    private var waitingForRecognitionResult: Boolean = false
    /**
     * The latest recognition coroutine; a finishing job compares itself with this by identity and
     * stays silent if it has been replaced.
     */
    @Volatile
    private var activeJob: Job? = null
    private var serverUrl: String = PronunciationServiceType.SERVICE_PATH
    private var listener: PronunciationServiceType.PronunciationListener? = null


    /**
     * An empty url falls back to SERVICE_PATH, so serverUrl is never empty.
     */
    override fun setServerUrl(url: String) {
        serverUrl = url
        if (serverUrl.isEmpty()) {
            serverUrl = PronunciationServiceType.SERVICE_PATH
        }
    }

    /**
     * Every ".wav" in the path is replaced, so "/rec/a.wav" yields "/rec/a-prepared.wav"; FFmpeg
     * resamples to 16000 Hz, one channel, 16k bitrate, and -y overwrites an existing prepared
     * file.
     */
    override fun recognize(filepath: String, target: String) {
        waitingForRecognitionResult = true
        val fileNamePattern = ".wav"
        val newFilenamePattern = "-prepared.wav"
        val preparedFilenameToSend = filepath.replace(fileNamePattern, newFilenamePattern)

        var ffmpegCommand = " -i $filepath"
        ffmpegCommand += " -ar 16000"
        ffmpegCommand += " -b:a 16k"
        ffmpegCommand += " -ac 1"
        ffmpegCommand += " -y "
        ffmpegCommand += preparedFilenameToSend

        // Started lazily so activeJob is assigned before the body runs; an eager start could let a
        // fast job compare itself against the previous activeJob and drop its own result.
        val job = launch(Dispatchers.IO, start = CoroutineStart.LAZY) {
            FFmpegKit.execute(ffmpegCommand)
            startServerSideRecognition(preparedFilenameToSend, target)
        }
        activeJob = job
        job.start()
    }

    private suspend fun startServerSideRecognition(preparedFilepath: String, target: String) {
        // Captured so that the callbacks can check whether this coroutine is still activeJob.
        val job = currentCoroutineContext()[Job]
        try {
            val fileToSend = File(preparedFilepath)

            val formBodyRequest = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileToSend.name, RequestBody.create("audio/*".toMediaTypeOrNull(), fileToSend))
                .addFormDataPart("target", target)
                .addFormDataPart("calculate_intonation", "1")
                .addFormDataPart("beginner_model", if (!isBeginnerModel) "0" else "1")
                .build()

            val auth = Credentials.basic(PronunciationServiceType.SERVICE_USER_NAME, PronunciationServiceType.SERVICE_PASSWORD)

            val request = Request.Builder()
                .url(serverUrl)
                .addHeader("Authorization", auth)
                .post(formBodyRequest)
                .build()

            val client = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .build()

            // execute blocks, which is why this runs on Dispatchers.IO; a non-2xx reply is closed
            // and thrown into the catch below, so it reaches pronunciationOnError.
            val response = client.newCall(request).execute()
            if (!response.isSuccessful) {
                response.close()
                throw IOException("Unexpected response code ${response.code}")
            }
            val parsedResponse = Gson().fromJson(response.body?.string(), PronunciationResponse::class.java)

            // Success needs both an uncancelled request and this job still being the active one.
            withContext(Dispatchers.Main) {
                if (waitingForRecognitionResult && job === activeJob) {
                    waitingForRecognitionResult = false
                    listener?.pronunciationOnRecognized(parsedResponse, preparedFilepath)
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                // Unlike success, an error is reported even after cancel, as long as this job is
                // still active.
                if (job === activeJob) {
                    waitingForRecognitionResult = false
                    listener?.pronunciationOnError(e)
                }
            }
        }
    }

    /**
     * The running job is left to finish; only its success result is dropped.
     */
    override fun cancel() {
        waitingForRecognitionResult = false
    }

    override fun setListener(listener: PronunciationServiceType.PronunciationListener) {
        this.listener = listener
    }

    /**
     * Read when the form is built, so a change affects any request not yet sent.
     */
    override fun setIsBeginnerModel(value: Boolean) {
        isBeginnerModel = value
    }
}

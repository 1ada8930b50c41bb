/*
 * Converts a recorded WAV file to 16 kHz mono with FFmpeg, uploads the result as a multipart form
 * to the linking service with basic authentication, and hands the parsed JSON reply to a listener.
 * recognize starts the work on an IO coroutine in the MainScope, and the upload runs only after
 * the conversion call returns. Both the recognition result and any exception thrown during the
 * upload reach the listener on the main thread, so setListener should be called before recognize.
 */
package com.alralia.alralia.services.linking

import com.arthenica.ffmpegkit.FFmpegKit
import com.google.gson.Gson
import com.alralia.alralia.services.linking.model.LinkingResponse
import java.io.File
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

/**
 * Simple implementation of a [LinkingServiceType]
 */
class LinkingService : LinkingServiceType, CoroutineScope by MainScope() {

    /**
     * Null until setListener is called, and any result or error that arrives while it is null is
     * dropped.
     */
    private var listener: LinkingServiceType.LinkingListener? = null

    override fun setListener(listener: LinkingServiceType.LinkingListener) {
        this.listener = listener
    }

    override fun recognize(filepath: String) {
        // Every ".wav" in the path becomes "-prepared.wav", so "/rec/a.wav" gives
        // "/rec/a-prepared.wav", and the -y flag lets FFmpeg overwrite an earlier prepared file.
        val preparedFilepath = filepath.replace(".wav", "-prepared.wav")
        // Convert the recording to 16 kHz mono before uploading it
        val ffmpegCommand = " -i $filepath -ar 16000 -b:a 16k -ac 1 -y $preparedFilepath"

        launch(Dispatchers.IO) {
            // execute blocks until FFmpeg finishes, so the prepared file is written before the
            // upload reads it.
            FFmpegKit.execute(ffmpegCommand)
            startLinkingRecognition(preparedFilepath)
        }
    }

    private suspend fun startLinkingRecognition(preparedFilepath: String) {
        try {
            val file = File(preparedFilepath)

            val mediaType = "audio/*".toMediaTypeOrNull()
            val uploadRequestBody = RequestBody.create(mediaType, file)

            val multipartBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.name, uploadRequestBody)
                .build()

            val credential =
                Credentials.basic(LinkingServiceType.SERVICE_USER_NAME, LinkingServiceType.SERVICE_PASSWORD)
            val request = Request.Builder()
                .url(LinkingServiceType.SERVICE_PATH)
                .addHeader("Authorization", credential)
                .post(multipartBody)
                .build()

            val client = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .build()

            val response = client.newCall(request).execute()
            // Any non-2xx status is thrown here and then reported through onError by the catch
            // block below.
            if (!response.isSuccessful) {
                response.close()
                throw Exception("Unexpected response code ${response.code}")
            }
            val gson = Gson()
            val responseResult = gson.fromJson(response.body?.string(), LinkingResponse::class.java)

            // The listener callback is switched to the main thread.
            withContext(Dispatchers.Main) {
                listener?.onRecognized(responseResult)
            }
        } catch (ex: Exception) {
            withContext(Dispatchers.Main) {
                listener?.onError(ex)
            }
        }
    }
}

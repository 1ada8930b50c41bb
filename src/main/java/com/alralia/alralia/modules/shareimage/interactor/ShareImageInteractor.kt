/*
 * Produces a shareable image and passes its content URI to the presenter. It either downloads the
 * image from imageUrl or draws streakCount onto a bundled template with FFmpeg. initialize does
 * the work on the IO dispatcher and stores the URI in imageUri, which requestShareImage reads
 * later. Every failure path ends in close, which hands control back to the presenter.
 */
package com.alralia.alralia.modules.shareimage.interactor

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import com.alralia.alralia.R
import com.alralia.alralia.extensions.copyRawFileToInternalStorage
import com.alralia.alralia.modules.shareimage.presenter.ShareImagePresenterInput
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink

class ShareImageInteractor(val presenter: ShareImagePresenterInput, private val imageUrl: String, private val streakCount: String) :
    ShareImageInteractorInput, CoroutineScope by MainScope() {

    /**
     * This stays null until a download or render succeeds, so requestShareImage does nothing
     * before initialize finishes.
     */
    var imageUri: Uri? = null


    override fun initialize(context: Context) {
        launch (Dispatchers.IO) {
            // imageUrl takes precedence, so streakCount is ignored whenever both are non-empty.
            if (imageUrl.isNotEmpty()) {
                imageUri = downloadImage(context, imageUrl)
                if (imageUri != null) {
                    // Work runs on IO, so presenter calls are switched to Main.
                    withContext(Dispatchers.Main) {
                        presenter.presentImage(imageUri!!)
                    }
                } else {
                    close()
                }
            } else if (streakCount.isNotEmpty()) {
                // The output path is the same on every run, and the -y flag in the command lets
                // FFmpeg overwrite an earlier file.
                val shareImageFile = File(context.filesDir, "achievement.jpg")
                shareImageFile.deleteOnExit()
                val fontFile = File.createTempFile("sfpro", ".ttf")
                fontFile.deleteOnExit()
                val streakImage = File.createTempFile("template_image", ".jpg")
                streakImage.deleteOnExit()

                // FFmpeg needs real file paths, so the font and template are copied out of raw
                // resources first.
                val fontCopied = context.copyRawFileToInternalStorage(R.raw.sfpro_text_bold, fontFile.absolutePath)
                val streakImageCopied = context.copyRawFileToInternalStorage(R.raw.streak_image, streakImage.absolutePath)

                if (!fontCopied || !streakImageCopied) {
                    close()
                    return@launch
                }

                // FFmpeg command to draw streakCount on streakImage with a SF Pro font
                val cmd =
                    "-i ${streakImage.absolutePath} -vf drawtext=text='${streakCount}':fontfile=${fontFile.absolutePath}:fontcolor=white:fontsize=168:x=72:y=210: -y ${shareImageFile.absolutePath}"

                // This call blocks until FFmpeg finishes, which is acceptable here only because
                // the coroutine runs on Dispatchers.IO.
                val session = FFmpegKit.execute(cmd)

                if (ReturnCode.isSuccess(session.returnCode)) {
                    try {
                        // getUriForFile throws if the file lies outside the paths configured for
                        // the provider with authority packageName, and that case falls to close.
                        imageUri = FileProvider.getUriForFile(context, context.packageName, shareImageFile)
                        withContext(Dispatchers.Main) {
                            presenter.presentImage(imageUri!!)
                        }
                    } catch (e: Exception) {
                        close()
                    }
                } else {
                    close()
                }
            } else {
                close()
            }
        }
    }

    /**
     * Nothing happens if no image has been prepared yet.
     */
    override fun requestShareImage() {
        imageUri?.let {
            presenter.presentShareImage(it)
        }
    }

    /**
     * Returns null for a non-success HTTP status or any exception, and otherwise returns a content
     * URI for the saved file.
     */
    private fun downloadImage(context: Context, imageUrl: String): Uri? {
        val shareImageFile: File
        try {
            shareImageFile = File(context.filesDir, "achievement.webp")
            shareImageFile.deleteOnExit()
            val httpClient = OkHttpClient()
            val imageRequest = Request.Builder().url(imageUrl).build()
            val response = httpClient.newCall(imageRequest).execute()
            if (!response.isSuccessful) {
                // The response is closed explicitly here because the body is only consumed on the
                // success path.
                response.close()
                return null
            }
            response.body?.let { responseBody ->
                val fileSink = shareImageFile.sink().buffer()
                responseBody.source().use { source ->
                    fileSink.use { sink ->
                        sink.writeAll(source)
                    }
                }
            }
        } catch (e: Exception) {
            return null
        }

        return try {
            FileProvider.getUriForFile(
                context,
                context.packageName,
                shareImageFile
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * This only forwards to the presenter and does not cancel the coroutine scope.
     */
    override fun close() {
        presenter.close()
    }
}

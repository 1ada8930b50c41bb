/*
 * Records a square front-camera video into an app folder and, once the file is finalized, uses
 * FFmpeg to save its first frame as a JPEG. startRecording gets the camera provider asynchronously
 * and binds preview and video capture to the activity lifecycle under a shared 1:1 viewport. It
 * then calls captureVideo, which writes to a temp file and handles recorder events on the main
 * thread. onStart fires once, when bytes are first recorded, and onComplete receives both paths,
 * or two empty strings on failure. stopRecording stops the active recording, and the resulting
 * Finalize event drives the thumbnail step.
 */
package com.alralia.alralia.modules.chatpractice.services

import android.Manifest
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Rational
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.MirrorMode.MIRROR_MODE_ON_FRONT_ONLY
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.core.ViewPort
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import com.arthenica.ffmpegkit.FFmpegKit
import java.io.File

class CameraService(
        private val activity: AppCompatActivity,
        private val previewView: PreviewView
) {

    /**
     * Active session, set by captureVideo and cleared by stopRecording or by a finalize that
     * reports an error.
     */
    private var recording: Recording? = null
    private var videoCapture: VideoCapture<Recorder>? = null
    /**
     * Kept after binding so stopRecording can unbind the use cases and release the camera.
     */
    private var cameraProvider: ProcessCameraProvider? = null

    fun startRecording(onStart: () -> Unit, onComplete: (videoPath: String, imagePath: String) -> Unit) {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(activity)
        
        // The listener runs on the main executor after the future completes, so get() returns
        // without blocking.
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(previewView.surfaceProvider)
            
            val recorder = Recorder.Builder()
                .setQualitySelector(QualitySelector.from(Quality.FHD))
                .setTargetVideoEncodingBitRate(2 * 1000 * 1000) // 2 Mbps
                .build()

            // A 1:1 viewport with FILL_CENTER crops the preview and the video to the same centered
            // square, following the display's current rotation.
            val viewPort = ViewPort.Builder(Rational(1, 1), previewView.display.rotation)
                .setScaleType(ViewPort.FILL_CENTER)
                .build()
                
            videoCapture = VideoCapture.Builder(recorder)
                .setMirrorMode(MIRROR_MODE_ON_FRONT_ONLY)
                .build()
                
            val cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA

            val useCaseGroup = UseCaseGroup.Builder()
                .setViewPort(viewPort)
                .addUseCase(preview)
                .addUseCase(videoCapture!!)
                .build()

            try {
                // Clears any earlier binding first, so a repeated startRecording does not bind the
                // same use cases twice.
                cameraProvider?.unbindAll()
                cameraProvider?.bindToLifecycle(activity, cameraSelector, useCaseGroup)
                
                // Start recording immediately
                captureVideo(onStart, onComplete)
            } catch(exc: Exception) {
                // Binding or recording failures report empty strings for both paths, as a failed
                // finalize does.
                onComplete("", "")
            }
            
        }, ContextCompat.getMainExecutor(activity))
    }

    private fun captureVideo(onStart: () -> Unit, onComplete: (videoPath: String, imagePath: String) -> Unit) {
        // If no capture use case exists, neither callback is invoked.
        val videoCaptureObj = videoCapture ?: return
        
        val folder = File(activity.getExternalFilesDir(Environment.DIRECTORY_DCIM).toString() + File.separator + "AlraLia")
        if (!folder.exists()) {
            folder.mkdir()
        }

        // A .nomedia file keeps the media scanner from indexing this folder into the gallery.
        val nomedia = File(folder.absolutePath + File.separator + ".nomedia")
        if (!nomedia.exists()) {
            nomedia.createNewFile()
        }

        // createTempFile adds a unique random part to the name, so recordings never overwrite each
        // other.
        val videoFile = File.createTempFile("video", ".mp4", folder)
        videoFile.deleteOnExit()

        val outputOptions = FileOutputOptions.Builder(videoFile).build()

        val recordingStart = videoCaptureObj.output.prepareRecording(activity, outputOptions)
        
        // Audio is added only when RECORD_AUDIO is granted, otherwise the video is silent.
        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PermissionChecker.PERMISSION_GRANTED) {
            recordingStart.withAudioEnabled()
        }

        var isRecordingStarted = false

        recording = recordingStart.start(ContextCompat.getMainExecutor(activity)) { event ->
            when(event) {
                is VideoRecordEvent.Status -> {
                    // Status events arrive repeatedly, and this flag makes onStart fire once, at
                    // the first event that reports recorded bytes.
                    if (!isRecordingStarted && event.recordingStats.numBytesRecorded > 0) {
                        isRecordingStarted = true
                        onStart()
                    }
                }
                is VideoRecordEvent.Finalize -> {
                    if (!event.hasError()) {
                        // The millisecond timestamp keeps image names distinct; the FFmpeg filter
                        // select=eq(n,0) keeps only frame 0, -q:v 3 sets JPEG quality and -y
                        // overwrites any existing file.
                        val imageFile = File(folder.absolutePath + File.separator + "image" + System.currentTimeMillis() + ".jpeg")
                        
                        // Generate thumbnail
                        val cmd = "-i ${videoFile.absolutePath} -vf \"select=eq(n\\,0)\" -q:v 3 -y ${imageFile.absolutePath}"
                        
                        // The completion callback runs off the main thread, so onComplete is
                        // posted to the main looper.
                        FFmpegKit.executeAsync(cmd) { session ->
                            Handler(Looper.getMainLooper()).post {
                                onComplete(videoFile.absolutePath, imageFile.absolutePath)
                            }
                        }
                    } else {
                        recording?.close()
                        recording = null
                        onComplete("", "")
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Stopping leads to a Finalize event, which delivers onComplete, and unbindAll releases the
     * camera.
     */
    fun stopRecording() {
        recording?.stop()
        recording = null
        cameraProvider?.unbindAll()
    }
}

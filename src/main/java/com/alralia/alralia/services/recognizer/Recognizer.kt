/*
 * Records microphone audio to a file and can run Vosk speech recognition at the same time, limited
 * to the words of a target phrase. A start call builds the grammar from the phrase, starts a
 * MediaRecorder and a SpeechService that reports back to this object, and arms timers on the main
 * looper. Amplitude polling every 100 ms pushes back the end-of-speech deadline whenever the level
 * is loud enough. stop, called directly or by a timer, ends recording and reports the file, first
 * speeding it up with FFmpeg when asked. The Vosk model is unpacked only while none is held and is
 * shared by all instances.
 */
package com.alralia.alralia.services.recognizer

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import java.io.IOException
import java.util.Locale
import org.vosk.Model
import org.vosk.android.RecognitionListener
import org.vosk.android.SpeechService
import org.vosk.android.StorageService

/**
 * doNotPermitFirst only suppresses the RECORD_AUDIO permission request made in init; the model
 * unpack starts either way.
 */
class Recognizer(activity: Activity, doNotPermitFirst: Boolean) : RecognizerInput,
    RecognitionListener {
    companion object {
        /**
         * Request code passed to requestPermissions, so the activity can match it in
         * onRequestPermissionsResult.
         */
        const val PERMISSIONS_REQUEST_RECORD_AUDIO = 1

        private const val TAG: String = "RecognizerService"
        private const val POLL_INTERVAL_MS: Long = 100
        /**
         * Stays null until the asynchronous unpack succeeds; performStart refuses recognition
         * while it is null.
         */
        private var recognitionModel: Model? = null
    }

    private var filesDir: String
    private var filePath: String = ""
    /**
     * Guard shared by start and stop: a start while true is ignored, and stop reports a file only
     * when true, so a second stop does nothing.
     */
    private var recognitionInProcess = false
    private var speedUpIsNeeded = false

    /**
     * One handler per timer, because removeCallbacksAndMessages(null) clears everything on a
     * handler; separate handlers let each timer be cancelled on its own.
     */
    private val endOfSpeechHandler = Handler(Looper.getMainLooper())
    private val phraseTimeoutHandler = Handler(Looper.getMainLooper())
    private val speechAmplitudeHandler = Handler(Looper.getMainLooper())
    /**
     * Zero disables the end-of-speech timer; the file-based start always sets zero.
     */
    private var endOfSpeechTimeout = 0L
    private var currentSegmentIndex = 0
    private var grammarWords: Array<String> = arrayOf()
    /**
     * Compared with MediaRecorder.getMaxAmplitude, which ranges from 0 to 32767.
     */
    private val minimalAmplitude = 2000
    /**
     * Grammar positions already matched; kept across partial results so the reported text only
     * grows, and cleared when a new grammar is built.
     */
    private val recognizedWordIndices: MutableSet<Int> = mutableSetOf()

    private var recorder: MediaRecorder? = null

    private var recognizer: org.vosk.Recognizer? = null
    private var speechService: SpeechService? = null
    private var callback: RecognizerInput.Callback? = null

    init {
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED && !doNotPermitFirst
        ) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                PERMISSIONS_REQUEST_RECORD_AUDIO
            )
        }

        filesDir = activity.filesDir.absolutePath

        initModel(activity)
    }

    private fun initModel(activity: Activity) {
        // Unpacking is asynchronous, so a start right after construction can still find the model
        // null.
        if (recognitionModel == null) {
            StorageService.unpack(
                activity, "model-en-us", "model",
                { model: Model ->
                    recognitionModel = model
                },
                { exception: IOException ->
                    callback?.onError("Recognition models initialization exception: ${exception.message}")
                }
            )
        }
    }

    // Extracts the text from the recognizer's JSON result; with a grammar set, returns
    // the grammar words recognized so far in phrase order.
    private fun cleanText(text: String): String {
        var result = text

        result = result.replace("\n".toRegex(), "")
        result = result.replace("\\{".toRegex(), "")
        result = result.replace("\\}".toRegex(), "")

        // Vosk results look like {"partial" : "the cat"}; with braces removed, splitting on ':'
        // leaves the value in parts[1], which becomes "the cat" after quotes and padding are
        // stripped.
        var parts = result.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        result = parts[1]

        result = result.replace("\"".toRegex(), "")

        result = result.trim { it <= ' ' }

        if (grammarWords.isNotEmpty()) {
            val spokenArray =
                result.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            result = ""

            var i = 0

            while (i < spokenArray.size) {
                val spokenWord = spokenArray[i]
                // findIndex skips matched positions, so a repeated phrase word maps to its next
                // unmatched occurrence.
                val wordIndex = findIndex(grammarWords, spokenWord)

                if (wordIndex > -1) {
                    // A word counts if its spoken position equals its phrase position, or if a
                    // spoken neighbour matches its phrase neighbour; for phrase "i like tea" and
                    // speech "like tea", "like" (spoken 0, phrase 1) is accepted because "tea"
                    // follows both, and "tea" because "like" precedes both, giving "like tea ".
                    if (i == wordIndex) {
                        recognizedWordIndices.add(wordIndex)
                    } else if ((wordIndex + 1 < grammarWords.size && i + 1 < spokenArray.size && grammarWords[wordIndex + 1] == spokenArray[i + 1]) || (wordIndex > 0 && i > 0 && grammarWords[wordIndex - 1] == spokenArray[i - 1])) {
                        recognizedWordIndices.add(wordIndex)
                    }
                }
                i++
            }

            // Output is in phrase order whatever the spoken order, with a trailing space.
            val sortedIndices = recognizedWordIndices.toSortedSet()
            for (index in sortedIndices) {
                result += "${grammarWords[index]} "
            }
        }

        return result
    }

    private fun findIndex(arr: Array<String>, str: String): Int {
        for (i in arr.indices) {
            if (arr[i] == str && !recognizedWordIndices.contains(i)) {
                return i
            }
        }

        return -1
    }

    private fun speedUpTrack(path: String, index: Int) {
        val newFilePath = "$path.fastForward.wav"
        // atempo plays the audio 1.33334 times faster without changing pitch, -vn drops any video
        // stream and -y overwrites an existing output.
        val command = "-i $path -filter:a atempo=1.33334 -vn -y $newFilePath"

        FFmpegKit.executeAsync(command) { session ->
            // Handle the result of the FFmpeg execution on the UI thread
            Handler(Looper.getMainLooper()).post {
                if (ReturnCode.isSuccess(session.getReturnCode())) {
                    callback?.onFileRecorded(index, newFilePath)
                } else {
                    // Handle the error
                    callback?.onError("Failed with code ${session.getReturnCode()}")
                }
            }
        }
    }

    private fun startRecording() {
        // Releases any earlier recorder first, so only one MediaRecorder holds the microphone.
        stopRecording()

        try {
            recorder = MediaRecorder()
            // MediaRecorder needs this order: source, then output format, then file and encoder
            // settings, then prepare before start.
            recorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder!!.setOutputFile(filePath)
            recorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder!!.setAudioChannels(1)
            recorder!!.setAudioEncodingBitRate(128000)
            recorder!!.setAudioSamplingRate(24000)
            recorder!!.prepare()
            recorder!!.start()

            callback?.onRecognitionStart()

            speechAmplitudeHandler.postDelayed({ this.getCurrentAmplitude() }, POLL_INTERVAL_MS)
        } catch (e: Exception) {
            callback?.onError("Starting recorder exception: ${e.message}")
        }
    }

    private fun getCurrentAmplitude() {
        // Returning without reposting ends the polling loop once recording stops or the recorder
        // is gone.
        if (recorder == null || !recognitionInProcess) {
            return
        }

        var isSpeaking = false
        var amplitude = 0

        try {
            // getMaxAmplitude returns the peak since the previous call, so each poll measures
            // about the last 100 ms.
            amplitude = recorder!!.maxAmplitude

            if (amplitude > minimalAmplitude) {
                isSpeaking = true
            }
        } catch (e: Exception) {
        }

        // The end-of-speech timer is first armed by a loud poll, so initial silence never ends
        // recording here; after speech, stop fires once endOfSpeechTimeout ms pass with no poll
        // above 2000.
        if (isSpeaking) {
            cancelEndOfSpeechTimer()
            startEndOfSpeechTimer()
        }

        callback?.onUserIsSpeaking(isSpeaking)
        callback?.onUserSpeechAmplitude(amplitude)

        speechAmplitudeHandler.postDelayed({ this.getCurrentAmplitude() }, POLL_INTERVAL_MS)
    }

    private fun stopRecording() {
        stopAmplitudeTimer()

        if (recorder != null) {
            try {
                // stop throws when no valid audio was captured; the exception is swallowed so
                // release still runs.
                recorder!!.stop()
            } catch (e: Exception) {
            }
            try {
                recorder!!.release()
            } catch (e: Exception) {
            }

            recorder = null
        }
    }

    private fun stopAmplitudeTimer() {
        speechAmplitudeHandler.removeCallbacksAndMessages(null)
    }

    private fun getGrammar(phrase: String): String {
        val words: MutableList<String> = ArrayList()

        // For "Hello, world!" the lowercased, stripped text is "hello world", giving ["hello",
        // "world", "[unk]"]; "[unk]" lets speech outside the phrase match as unknown instead of
        // being forced onto a phrase word.
        var result = "["
        var text = phrase.lowercase(Locale.getDefault())

        text = text.replace("\\.".toRegex(), "")
        text = text.replace("\\?".toRegex(), "")
        text = text.replace("!".toRegex(), "")
        text = text.replace(",".toRegex(), "")
        text = text.replace("\\)".toRegex(), "")
        text = text.replace("\\(".toRegex(), "")
        text = text.replace("\\)".toRegex(), "")
        text = text.replace("’".toRegex(), "'")
        text = text.replace("“".toRegex(), "")
        text = text.replace("\\\"".toRegex(), "")

        // grammarWords keeps duplicates and positions for cleanText, while the grammar string
        // lists each non-empty word once.
        grammarWords = text.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        recognizedWordIndices.clear()

        for (word: String in grammarWords) {
            if (word.isNotEmpty() && !words.contains(word)) {
                result += "\"$word\", "

                words.add(word)
            }
        }

        result += "\"[unk]\"]"

        return result
    }

    /**
     * Live-phrase start: records to recognized_phrase_<id>.wav with no speed-up; a positive
     * phraseTimeout makes stop run after that many milliseconds.
     */
    override fun start(
        phraseId: Int,
        phrase: String,
        phraseTimeout: Long,
        endOfSpeechTimeout: Long,
        withRecognition: Boolean
    ) {
        this.endOfSpeechTimeout = endOfSpeechTimeout

        performStart("recognized_phrase_$phraseId", phraseId, false, phrase, withRecognition)

        startPhraseTimer(phraseTimeout)
    }

    /**
     * File-based start: recognition is always on, no timers are armed, and rateIsSlower makes stop
     * deliver a sped-up copy.
     */
    override fun start(fileName: String, index: Int, rateIsSlower: Boolean, phrase: String) {
        endOfSpeechTimeout = 0

        performStart(fileName, index, rateIsSlower, phrase, true)
    }

    private fun performStart(
        newFileName: String,
        index: Int,
        rateIsSlower: Boolean,
        phrase: String,
        trackRecognition: Boolean
    ) {
        if (!recognitionInProcess) {
            if (trackRecognition && recognitionModel == null) {
                callback?.onError("Recognition init exception: recognitionModel is null")

                return
            }

            recognitionInProcess = true

            // The given name gets ".wav" appended inside the app's files directory.
            filePath = "$filesDir/$newFileName.wav"

            currentSegmentIndex = index
            speedUpIsNeeded = rateIsSlower

            // Recording starts before the recognizer is built; if recognizer setup throws, the
            // recording is torn down again.
            startRecording()

            if (trackRecognition) {
                // Drops any service and recognizer left from an earlier phrase before building
                // ones for the new grammar.
                speechService?.shutdown()
                speechService = null
                recognizer?.close()
                recognizer = null
                try {
                    val grammar = getGrammar(phrase)
                    // Vosk's SpeechService captures the microphone itself at 16000 Hz, separate
                    // from the MediaRecorder's 24000 Hz file.
                    recognizer = org.vosk.Recognizer(recognitionModel, 16000.0f, grammar)
                    speechService = SpeechService(recognizer, 16000.0f)
                    speechService!!.startListening(this)
                } catch (e: Exception) {
                    recognitionInProcess = false
                    stopRecording()
                    callback?.onError("Recognition init exception: ${e.message}")
                }
            }
        }
    }

    override fun stop() {
        cancelPhraseTimer()
        cancelEndOfSpeechTimer()

        if (recognitionInProcess) {
            recognitionInProcess = false

            if (speechService != null) {
                speechService!!.stop()
            }

            stopRecording()

            // With speed-up, onFileRecorded arrives later with the ".fastForward.wav" path, or
            // onError if FFmpeg fails.
            if (speedUpIsNeeded) {
                speedUpTrack(
                    filePath,
                    currentSegmentIndex
                )
            } else {
                callback?.onFileRecorded(currentSegmentIndex, filePath)
            }
        }
    }

    /**
     * Unlike stop, never reports a file, and the service is cancelled, not stopped.
     */
    override fun cancel() {
        cancelPhraseTimer()
        cancelEndOfSpeechTimer()

        recognitionInProcess = false

        if (speechService != null) {
            speechService!!.cancel()
        }

        stopRecording()
    }

    override fun destroy() {
        cancelPhraseTimer()
        cancelEndOfSpeechTimer()

        recognitionInProcess = false

        if (speechService != null) {
            speechService!!.cancel()
            speechService!!.shutdown()
            speechService = null
        }

        stopRecording()
    }

    override fun setListener(callback: RecognizerInput.Callback) {
        this.callback = callback
    }

    override fun onPartialResult(hypothesis: String) {
        // All three result kinds go through cleanText, so with a grammar each report is the phrase
        // words matched so far.
        callback?.onRecognized(currentSegmentIndex, cleanText(hypothesis))
    }

    override fun onResult(hypothesis: String) {
        callback?.onRecognized(currentSegmentIndex, cleanText(hypothesis))
    }

    override fun onFinalResult(hypothesis: String) {
        callback?.onRecognized(currentSegmentIndex, cleanText(hypothesis))
    }

    override fun onError(exception: Exception) {
        callback?.onError("Recognition process exception: ${exception.message}")
    }

    /**
     * Vosk's own timeout is unused; timing comes from the phrase and end-of-speech handlers.
     */
    override fun onTimeout() {
    }

    private fun startPhraseTimer(phraseTimeout: Long) {
        // Zero or a negative value means no phrase timer.
        if (phraseTimeout > 0) {
            phraseTimeoutHandler.postDelayed({ this.stop() }, phraseTimeout)
        }
    }

    private fun cancelPhraseTimer() {
        phraseTimeoutHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Each call adds a posted stop; getCurrentAmplitude cancels the previous one first, so only
     * the latest deadline remains.
     */
    private fun startEndOfSpeechTimer() {
        if (endOfSpeechTimeout > 0) {
            endOfSpeechHandler.postDelayed({ this.stop() }, endOfSpeechTimeout)
        }
    }

    private fun cancelEndOfSpeechTimer() {
        endOfSpeechHandler.removeCallbacksAndMessages(null)
    }
}

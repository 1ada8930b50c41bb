/*
 * Compound view that downloads a pronunciation clip, draws it as a waveform and plays it at full
 * or half speed. setData fetches the bytes on a background thread, writes them to a temporary .wav
 * file and posts onAudioReady to the UI thread, which wires up the MediaPlayer, buttons and
 * waveform drag handlers. Playback changes made by the buttons and the waveform go through the
 * currentState setter, which runs the matching apply method before storing the new state and
 * notifying the listener. A play() call made before the audio is ready is remembered in
 * playRequested and replayed once loading finishes.
 */
package com.alralia.alralia.components

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.alralia.alralia.R
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.networking.FileDownloader
import java.io.File
import java.io.FileOutputStream
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.ceil
import rm.com.audiowave.AudioWaveView

class NativeSpeakerPlayer @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
): ConstraintLayout(context, attributeSet, defStyle) {
    /**
     * There are two pause states so that, when a waveform drag ends, playback resumes at the same
     * speed it had before.
     */
    enum class PlayerState {
        PLAYING_NORMALLY,
        PLAYING_SLOWLY,
        PAUSED_IN_NORMAL_MODE,
        PAUSED_IN_SLOW_MODE,
        STOPPED
    }

    private var audioBytes: ByteArray? = null
    /**
     * Path of the temporary file, empty until a download has been written; onAudioReady skips
     * player and button setup while it is empty.
     */
    private var localAudioPath: String = ""
    // Seek target in percent, applied on the next start of playback
    private var requestedProgress: Float? = null
    /**
     * The setter runs the apply methods before assigning field, so they still see the previous
     * state; applyStoppedState relies on this to call stop() only when the player was not already
     * stopped.
     */
    private var currentState: PlayerState = PlayerState.STOPPED
        private set(value) {
            when (value) {
                PlayerState.PLAYING_NORMALLY -> applyPlayingNormallyState()
                PlayerState.PLAYING_SLOWLY -> applyPlayingSlowlyState()
                PlayerState.PAUSED_IN_NORMAL_MODE -> applyPausedState()
                PlayerState.PAUSED_IN_SLOW_MODE -> applyPausedState()
                PlayerState.STOPPED -> applyStoppedState()
            }

            field = value
            onPlayerStateChanged?.invoke(value)
        }
    /**
     * Atomic because it is written both by setData and by the posted ready callback; playRequested
     * likewise carries play() calls made before loading finishes.
     */
    private val isReady: AtomicBoolean = AtomicBoolean(false)
    private val playRequested: AtomicBoolean = AtomicBoolean(false)

    private var onPlayerStateChanged: ((PlayerState) -> Unit)? = null
    private val waveView: AudioWaveView
    private val normalPlaybackButtonPlay: ImageButton
    private val normalPlaybackButtonStop: ImageButton
    private val slowPlaybackButtonPlay: ImageButton
    private val slowPlaybackButtonStop: ImageButton
    /**
     * A new Timer is made at each start of progress reporting, because a cancelled Timer cannot be
     * scheduled again.
     */
    private var progressTimer: Timer = Timer()
    private var mediaPlayer: MediaPlayer? = null

    fun setOnPlayerStateChanged(listener: (PlayerState) -> Unit) {
        onPlayerStateChanged = listener
    }

    fun setNormalPlaybackButtonIcons(playResId: Int, stopResId: Int, alpha: Float) {
        normalPlaybackButtonPlay.alpha = alpha
        normalPlaybackButtonPlay.setImageResource(playResId)
        normalPlaybackButtonStop.alpha = alpha
        normalPlaybackButtonStop.setImageResource(stopResId)
    }

    /**
     * A disabled player is drawn at half opacity, and every child is disabled too, so the buttons
     * and the waveform ignore input.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        alpha = if (enabled) 1f else 0.5f

        waveView.isEnabled = enabled
        normalPlaybackButtonPlay.isEnabled = enabled
        normalPlaybackButtonStop.isEnabled = enabled
        slowPlaybackButtonPlay.isEnabled = enabled
        slowPlaybackButtonStop.isEnabled = enabled
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.native_speaker_player, this)

        waveView = findViewById(R.id.waveView)

        // Keep the parent from taking over drags on the waveform
        waveView.setOnTouchListener { view, motionEvent ->
            parent.requestDisallowInterceptTouchEvent(true)

            // Returning false leaves the event to the waveform's own drag handling.
            false
        }

        normalPlaybackButtonPlay = findViewById(R.id.normalPlaybackButtonPlay)
        normalPlaybackButtonStop = findViewById(R.id.normalPlaybackButtonStop)

        slowPlaybackButtonPlay = findViewById(R.id.slowPlaybackButtonPlay)
        slowPlaybackButtonStop = findViewById(R.id.slowPlaybackButtonStop)
    }

    /**
     * Download and file writing run off the UI thread, and only onAudioReady is posted back, so
     * view and player calls stay on the UI thread. isReady is cleared first so that a play()
     * during the download is queued rather than acting on the old data.
     */
    fun setData(audioUrl: String) {
        isReady.set(false)
        Thread {
            try {
                val bytes = FileDownloader.recoverFileFromUrl(audioUrl)
                audioBytes = bytes

                // The clip goes to a file because the MediaPlayer is given a file path as its data
                // source.
                val tempFile = File.createTempFile("pronunciation", ".wav")
                tempFile.deleteOnExit()
                val fileOutputStream = FileOutputStream(tempFile)
                fileOutputStream.write(bytes)
                fileOutputStream.close()

                localAudioPath = tempFile.absolutePath
                post(this::onAudioReady)
            } catch (ex: Exception) {
            }
        }.start()
    }

    /**
     * Runs on the UI thread after a successful download: it feeds the raw bytes to the waveform,
     * sets up the player, and then replays any queued play().
     */
    private fun onAudioReady() {
        audioBytes?.let(waveView::setRawData)

        if (localAudioPath.isNotEmpty()) {
            setupMediaPlayer()
            setupButtons()
            setupWaveView()
        }

        isReady.set(true)

        if (playRequested.get()) {
            play()
        }
    }

    /**
     * Starting a drag pauses playback. On release, the percentage is stored and a paused state
     * turns back into playing at the same speed, whose apply method seeks there. Releasing while
     * stopped only stores the target for the next play.
     */
    private fun setupWaveView() {
        waveView.setOnStopTracking { progress ->
            requestedProgress = progress
            if (currentState == PlayerState.PAUSED_IN_NORMAL_MODE)
                currentState = PlayerState.PLAYING_NORMALLY
            else if (currentState == PlayerState.PAUSED_IN_SLOW_MODE)
                currentState = PlayerState.PLAYING_SLOWLY
        }

        waveView.setOnStartTracking {
            if (currentState == PlayerState.PLAYING_NORMALLY)
                currentState = PlayerState.PAUSED_IN_NORMAL_MODE
            else if (currentState == PlayerState.PLAYING_SLOWLY)
                currentState = PlayerState.PAUSED_IN_SLOW_MODE
        }
    }

    private fun setupButtons() {
        normalPlaybackButtonPlay.setOnClickListener {
            it.performHapticFeedback()
            currentState = PlayerState.PLAYING_NORMALLY
        }

        normalPlaybackButtonStop.setOnClickListener {
            it.performHapticFeedback()
            currentState = PlayerState.STOPPED
        }

        slowPlaybackButtonPlay.setOnClickListener {
            it.performHapticFeedback()
            currentState = PlayerState.PLAYING_SLOWLY
        }

        slowPlaybackButtonStop.setOnClickListener {
            it.performHapticFeedback()
            currentState = PlayerState.STOPPED
        }
    }

    /**
     * An existing MediaPlayer is reused; the listeners and the data source are set again each time
     * audio becomes ready.
     */
    private fun setupMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
        }

        // After completion, reset plus a new data source puts the player back in the initialized
        // state, so the next prepare() in an apply method can succeed.
        mediaPlayer?.setOnCompletionListener {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer?.reset()
                }

                mediaPlayer?.setDataSource(localAudioPath)
            } catch (ex: Exception) {
            }

            currentState = PlayerState.STOPPED
        }

        mediaPlayer?.setOnErrorListener { mp, what, extra ->
            false
        }

        mediaPlayer?.setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build())

        try {
            mediaPlayer?.setDataSource(localAudioPath)
        } catch (ex: Exception) { }
    }

    /**
     * Stopping first lets prepare() run again on the player. It then seeks to any requested
     * progress and starts at speed 1.0.
     */
    private fun applyPlayingNormallyState() {
        applyStoppedState()

        try {
            mediaPlayer?.prepare()
        } catch (ex: Exception) {
            return
        }

        applyRequestedProgress()

        mediaPlayer?.start()
        // setSpeed returns the modified params, so they can be assigned straight back; doing this
        // on a started player changes the speed at once.
        mediaPlayer?.playbackParams = mediaPlayer?.playbackParams!!.setSpeed(1.0f)

        normalPlaybackButtonPlay.visibility = GONE
        normalPlaybackButtonStop.visibility = VISIBLE
        slowPlaybackButtonPlay.visibility = VISIBLE
        slowPlaybackButtonStop.visibility = GONE

        startReportingProgress()
    }

    private fun applyPlayingSlowlyState() {
        applyStoppedState()

        try {
            mediaPlayer?.prepare()
        } catch (ex: Exception) {
            return
        }

        applyRequestedProgress()

        mediaPlayer?.start()
        // Half speed for slow mode; the button visibility mirrors the normal mode.
        mediaPlayer?.playbackParams = mediaPlayer?.playbackParams!!.setSpeed(0.5f)

        slowPlaybackButtonPlay.visibility = GONE
        slowPlaybackButtonStop.visibility = VISIBLE
        normalPlaybackButtonPlay.visibility = VISIBLE
        normalPlaybackButtonStop.visibility = GONE

        startReportingProgress()
    }

    /**
     * Converts the stored percentage to milliseconds; for example, 25f on a 4000 ms clip gives 25
     * / 100 * 4000 = 1000. The target is cleared after use, so later restarts begin from the start
     * unless a new target is set.
     */
    private fun applyRequestedProgress() {
        requestedProgress?.let {
            mediaPlayer?.let { player ->
                val newPosition = (it / 100 * player.duration).toInt()

                player.seekTo(newPosition)
                requestedProgress = null
            }
        }
    }

    /**
     * The player stays prepared while paused; the next playing transition still goes through stop
     * and prepare again.
     */
    private fun applyPausedState() {
        stopReportingProgress()
        mediaPlayer?.pause()
    }

    /**
     * Always starts at normal speed. Before the audio is ready, it only records the request, which
     * onAudioReady replays.
     */
    fun play() {
        if (isReady.get()) {
            playRequested.set(false)
            currentState = PlayerState.PLAYING_NORMALLY
        } else {
            playRequested.set(true)
        }
    }

    /**
     * Sets the seek target to 0 so the next play starts from the beginning; currentState is not
     * changed here, so the listener is not notified.
     */
    fun stop() {
        requestedProgress = 0f
        applyStoppedState()
    }

    /**
     * Shared reset, used both for stopping and as the first step of each playing transition: it
     * cancels progress updates, stops the player unless it is already stopped, zeroes the waveform
     * and shows both play buttons.
     */
    private fun applyStoppedState() {
        stopReportingProgress()

        // This reads the state from before the setter stores the new value.
        if (currentState != PlayerState.STOPPED) {
            mediaPlayer?.stop()
        }

        waveView.setProgress(0f)
        slowPlaybackButtonPlay.visibility = VISIBLE
        slowPlaybackButtonStop.visibility = GONE
        normalPlaybackButtonPlay.visibility = VISIBLE
        normalPlaybackButtonStop.visibility = GONE
    }

    /**
     * Polls every 100 ms on the Timer's own thread and turns the position into a rounded-up
     * percentage; for example, 1234 ms of 4000 ms gives ceil(30.85) = 31.
     */
    private fun startReportingProgress() {
        stopReportingProgress()
        progressTimer = Timer()
        progressTimer.schedule(object : TimerTask() {
            override fun run() {
                // The duration check avoids dividing by zero.
                if (mediaPlayer != null && mediaPlayer!!.isPlaying && mediaPlayer!!.duration != 0) {
                    val currentProgress = ceil(mediaPlayer!!.currentPosition * 100f / mediaPlayer!!.duration)
                    // The value is clamped into 0..100 before it reaches the waveform.
                    val correctProgress = if (currentProgress < 0) 0f else currentProgress
                    val correctProgressCap = if (correctProgress > 100) 100f else correctProgress

                    try {
                        waveView.setProgress(correctProgressCap)
                    } catch (ex: Exception) {}
                }
            }
        }, 0, 100)
    }

    private fun stopReportingProgress() {
        progressTimer.cancel()
    }

    /**
     * Stops the timer, drops the audio bytes and releases the player; because mediaPlayer becomes
     * null, a later setData creates a new player.
     */
    fun releaseResources() {
        stopReportingProgress()
        audioBytes = null

        try {
            mediaPlayer?.release()
            mediaPlayer = null
        } catch (ex: Exception) {}
    }
}

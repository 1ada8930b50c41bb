/*
 * Shows an intonation image that fills from left to right in step with an audio clip. setData
 * prepares an ExoPlayer with the audio and loads the image through Glide into a base view and a
 * clipped overlay, and the play button toggles playback. When the player reports it is playing, a
 * main-thread poll waits for the position to move. A linear animator then sweeps the overlay and
 * an indicator bar over the remaining time. Any stop resets both to empty.
 */
package com.alralia.alralia.modules.chatpractice.components

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.alralia.alralia.R
import kotlin.math.roundToInt

class IntonationPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // objects
    private val progressHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Set through onAudioPlay and called at the start of every playback, before the player seeks
     * and plays.
     */
    private var onAudioPlayListener: (() -> Unit)? = null

    init {
        // Inflation must run before the view properties below, because their initializers look up
        // children by id in declaration order.
        LayoutInflater.from(context).inflate(R.layout.intonation_player, this)
    }

    // views
    private val playButton: ImageButton = findViewById(R.id.playButton)
    private val intonationImage: ImageView = findViewById(R.id.intonationImage)
    private val intonationImageProgress: ImageView = findViewById(R.id.intonationImageProgress)
    private val progressIndicatorView: View = findViewById(R.id.progressIndicatorView)
    /**
     * Non-null only while a sweep is running; getCurrentPlayerPosition starts a new one only when
     * this is null, so each playback gets a single animator.
     */
    private var valueAnimator: ValueAnimator? = null

    // fields
    private var player: ExoPlayer? = null

    init {
        playButton.setOnClickListener {
            toggleAudio()
        }

        attrs?.let {
            // The optional indicatorDrawable attribute becomes the indicator bar's background;
            // without attrs the bar keeps its layout background.
            val typedArray = context.obtainStyledAttributes(it, R.styleable.IntonationPlayer, defStyleAttr, 0)
            progressIndicatorView.background = typedArray.getDrawable(R.styleable.IntonationPlayer_indicatorDrawable)
            typedArray.recycle()
        }

        // No player exists in the layout editor, so every later player call goes through a null
        // check or a safe call.
        if (isInEditMode.not()) {
            player = ExoPlayer.Builder(context).build()

            player!!.addListener(object : Player.Listener {
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    if (isPlaying) {
                        getCurrentPlayerPosition()
                    } else {
                        // Playback ended, paused or stopped: cancel pending polls and the
                        // animator, and return the button, overlay and bar to their start state.
                        progressHandler.removeCallbacksAndMessages(null)
                        valueAnimator?.cancel()
                        valueAnimator = null
                        playButton.setImageResource(R.drawable.ic_play_intonation)
                        intonationImageProgress.setImageLevel(0)
                        progressIndicatorView.scaleX = 0f
                    }
                }
            })
        }
    }

    /**
     * Runs on the main looper and returns without rescheduling when the player is missing, not
     * playing or has no known duration, so polling ends by itself.
     */
    private fun getCurrentPlayerPosition() {
        if (player != null && player!!.isPlaying && player!!.duration > 0) {
            if (player!!.currentPosition > 0 && valueAnimator == null) {
                // Animates only the remaining time: a 3000 ms clip first seen at 40 ms gives a
                // 2960 ms sweep that still starts from empty.
                val duration = player!!.duration - player!!.currentPosition

                valueAnimator = ValueAnimator.ofFloat(0f, 1f)
                valueAnimator!!.apply {
                    interpolator = LinearInterpolator()
                    this.duration = duration
                    addUpdateListener {
                        val value = it.animatedValue as Float
                        // ClipDrawable levels run from 0 to 10000, so a value of 0.5 gives level
                        // 5000 and shows the left half of the image.
                        val animatedIntValue = (value * 10_000).roundToInt()

                        progressIndicatorView.scaleX = value
                        intonationImageProgress.setImageLevel(animatedIntValue)
                    }

                    start()
                }
            } else {
                // poll until playback has actually advanced
                progressHandler.postDelayed({ getCurrentPlayerPosition() }, POLL_INTERVAL_MS)
            }
        }
    }

    private fun toggleAudio() {
        // A tap while playing pauses; any other tap starts playback.
        if (player != null && player!!.isPlaying) {
            stopAudio()
        } else {
            playAudio()
        }
    }

    private fun playAudio() {
        onAudioPlayListener?.invoke()
        playButton.setImageResource(R.drawable.ic_stop_intonation)
        // Always restarts from 0, so a tap after a pause replays the whole clip instead of
        // resuming.
        player?.seekTo(0)
        player?.play()
    }

    fun stopAudio() {
        // Pausing fires onIsPlayingChanged(false), which resets the progress visuals.
        player?.pause()
    }

    fun setData(audioSource: String, imageSource: String) {
        val audioItem = MediaItem.fromUri(Uri.parse(audioSource))
        // Loads without starting playback; the audio begins only when play is tapped.
        player?.playWhenReady = false
        player?.setMediaItem(audioItem)
        player?.prepare()

        Glide.with(this)
            .load(imageSource)
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    intonationImage.setImageDrawable(resource)

                    // The overlay wraps the same image in a ClipDrawable cut from the start edge,
                    // so its level decides how much of the image shows.
                    val clipDrawable = ClipDrawable(resource, Gravity.START, ClipDrawable.HORIZONTAL)
                    intonationImageProgress.setImageDrawable(clipDrawable)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    // nothing to do now
                }
            })
    }

    fun clear() {
        // Clears only the images; the loaded audio stays in the player.
        intonationImage.setImageResource(R.color.transparent)
        intonationImageProgress.setImageResource(R.color.transparent)
    }

    companion object {
        /**
         * Wait between checks for playback progress before the sweep starts.
         */
        private const val POLL_INTERVAL_MS = 20L
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Frees the player's resources when the view leaves the window; the animator is cancelled
        // as well, so it stops updating the views.
        player?.stop()
        player?.release()
        valueAnimator?.cancel()
        valueAnimator = null
    }

    fun onAudioPlay(listener: () -> Unit) {
        onAudioPlayListener = listener
    }
}

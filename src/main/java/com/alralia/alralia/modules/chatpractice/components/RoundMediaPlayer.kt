/*
 * Plays one audio or video clip in a circular card, with an ExoPlayer drawing onto a TextureView
 * behind a cover image, a pause overlay, a circular progress ring and a looping wave animation
 * shown for audio. setMediaItem loads and prepares a clip without starting it, and play and pause
 * switch playback and the overlay. The player listener then hides the cover, fires the callbacks
 * and starts a poll that moves the ring every 40 ms while playback lasts. On completion the ring
 * fills, and 400 ms later the ring and animation are hidden and the completion callback runs. The
 * player exists only outside edit mode and is released when the view tree's lifecycle owner is
 * destroyed.
 */
package com.alralia.alralia.modules.chatpractice.components

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.alralia.alralia.R
import com.alralia.alralia.extensions.gone
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.extensions.visible
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.networking.DownloadImageTask
import kotlin.math.roundToInt

class RoundMediaPlayer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {
    enum class MediaType {
        AUDIO,
        VIDEO
    }

    private lateinit var playerTextureView: TextureView
    private lateinit var coverImage: ImageView
    private lateinit var pauseOverlayBackground: View
    private lateinit var playerProgress: CircularProgressIndicator
    private lateinit var pauseOverlay: View
    private lateinit var audioAnimation: LottieAnimationView
    private var player: ExoPlayer? = null
    /**
     * Decides what playback start does: video hides the cover image, audio shows and runs the wave
     * animation.
     */
    private var currentMediaType = MediaType.VIDEO
    private var onClickListener: OnClickListener? = null
    private var onPlayListener: (() -> Unit)? = null
    private var onPauseListener: (() -> Unit)? = null
    private var onCompleteListener: (() -> Unit)? = null
    private var onPositionListener: ((Float) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.round_media_player, this)
        cardElevation = 0f
        // The radius is far larger than the view, so the card clips its content to a circle when
        // the view is square.
        radius = UIHelper.dip2px(context, 2000f).toFloat()

        setCardBackgroundColor(Color.TRANSPARENT)

        playerTextureView = findViewById(R.id.playerTextureView)
        // A tap during playback pauses. Otherwise it goes to the listener stored by the overridden
        // setOnClickListener, so outside code decides what starting means.
        playerTextureView.setOnClickListener {
            if (player?.isPlaying == true) {
                playerTextureView.performHapticFeedback()
                pause()
            } else {
                onClickListener?.onClick(this)
            }
        }

        coverImage = findViewById(R.id.coverImage)

        pauseOverlayBackground = findViewById(R.id.pauseOverlayBackground)

        playerProgress = findViewById(R.id.playerProgress)
        // The ring fills in the reading direction of the current locale.
        playerProgress.indicatorDirection =
            if (resources.isRtl()) {
                CircularProgressIndicator.INDICATOR_DIRECTION_COUNTERCLOCKWISE
            } else {
                CircularProgressIndicator.INDICATOR_DIRECTION_CLOCKWISE
            }

        pauseOverlay = findViewById(R.id.pauseOverlay)
        pauseOverlay.setOnClickListener {
            it.performHapticFeedback()
            play()
        }

        audioAnimation = findViewById(R.id.audioAnimation)
        audioAnimation.setAnimation("ChatAudioWave.json")
        audioAnimation.repeatMode = ValueAnimator.RESTART
        audioAnimation.repeatCount = ValueAnimator.INFINITE

        // Layout previews get no player, so every later call goes through the nullable reference
        // and does nothing there.
        if (!isInEditMode) {
            player = ExoPlayer.Builder(context).build()
            player?.setVideoTextureView(playerTextureView)
            player?.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    if (playbackState == Player.STATE_ENDED) {
                        // The poll may stop before it reports the last position, so the ring is
                        // set to full here. The 400 ms delay keeps it full briefly before the
                        // reset, and the completion callback is posted after the reset so it sees
                        // the cleared state.
                        playerProgress.setProgress(10_000, true)
                        postDelayed({
                            audioAnimation.pauseAnimation()
                            audioAnimation.visibility = INVISIBLE

                            playerProgress.gone(false)
                            playerProgress.progress = 0
                            post {
                                onCompleteListener?.invoke()
                            }
                        }, 400)
                    }
                }

                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    if (isPlaying) {
                        if (currentMediaType == MediaType.VIDEO) {
                            coverImage.visibility = GONE
                        }
                        onPlayListener?.invoke()
                        // Each poll posts the next one only while the player is playing, so a
                        // pause ends the chain and a new start begins another.
                        postDelayed({
                            getCurrentPlayerPosition()
                        }, POLL_INTERVAL_MS)
                    } else {
                        onPauseListener?.invoke()
                    }
                }
            })
        }
    }

    /**
     * Stores the listener instead of passing it to super, so the card itself does not take taps;
     * only texture view taps reach it, and only while not playing.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        onClickListener = l
    }

    fun setOnPlayListener(listener: (() -> Unit)) {
        onPlayListener = listener
    }

    fun setOnPauseListener(listener: (() -> Unit)) {
        onPauseListener = listener
    }

    fun setOnCompleteListener(listener: (() -> Unit)) {
        onCompleteListener = listener
    }

    fun setOnPositionListener(listener: ((Float) -> Unit)?) {
        onPositionListener = listener
    }

    /**
     * A recycled row attaches again and plays on, so the player lives as long as the screen and is
     * released when the screen is destroyed.
     */
    private val releaseOnDestroy = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            player?.release()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs on every attach. A lifecycle ignores an observer that is already registered, so a
        // row that is attached again does not release twice.
        findViewTreeLifecycleOwner()?.lifecycle?.addObserver(releaseOnDestroy)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The ring's diameter follows the view's width.
        playerProgress.setIndicatorSize(w)
    }

    fun setCoverImage(cover: String, complete: (() -> Unit)? = null) {
        // The cover loads in the background, and the optional callback is handed to the download
        // task.
        DownloadImageTask(coverImage).execute(cover, complete)
        audioAnimation.visibility = INVISIBLE
        audioAnimation.pauseAnimation()
    }

    fun setAudioCoverImage() {
        coverImage.setImageResource(R.drawable.chat_user_audio_cover)
        audioAnimation.visibility = INVISIBLE
        audioAnimation.pauseAnimation()
    }

    fun setMediaItem(source: String, mediaType: MediaType) {
        currentMediaType = mediaType

        when (mediaType) {
            MediaType.AUDIO -> {
                pauseOverlayBackground.visibility = GONE
            }

            MediaType.VIDEO -> {
                pauseOverlayBackground.visibility = VISIBLE
            }
        }

        val item = MediaItem.fromUri(Uri.parse(source))
        // With playWhenReady off, prepare buffers the clip without starting it, so the clip starts
        // only when play is called.
        player?.playWhenReady = false
        player?.setMediaItem(item)
        player?.prepare()
    }

    fun isPlaying(): Boolean {
        return player?.isPlaying ?: false
    }

    fun play() {
        if (player?.isPlaying != true) {
            // At the end position a bare play would finish at once, so the clip is rewound first.
            if (player?.playbackState == Player.STATE_ENDED) {
                player?.seekTo(0L)
            }
            player?.play()
            pauseOverlay.gone()
            playerProgress.visible()
            if (currentMediaType == MediaType.AUDIO) {
                audioAnimation.visibility = VISIBLE
                audioAnimation.playAnimation()
            }
        }
    }

    fun pause() {
        if (player?.isPlaying == true) {
            player?.pause()
            pauseOverlay.visible()
            audioAnimation.pauseAnimation()
        }
    }

    fun setPlaybackSpeed(speed: Float) {
        player?.setPlaybackSpeed(speed)
    }

    fun showCoverImage() {
        coverImage.visibility = VISIBLE
    }

    fun showPauseOverlay() {
        pauseOverlay.visible()
    }

    /**
     * Returns to the idle look: cover shown, overlay hidden and the ring emptied and hidden.
     * ExoPlayer's stop leaves the player idle, so a later setMediaItem, which prepares again, is
     * needed before play has an effect.
     */
    fun stop() {
        player?.stop()
        audioAnimation.visibility = INVISIBLE
        audioAnimation.pauseAnimation()
        pauseOverlay.gone(false)
        playerProgress.gone(false)
        playerProgress.progress = 0
        showCoverImage()
    }

    // Progress is tracked on a 0..10000 scale; polls again while playback continues.
    private fun getCurrentPlayerPosition() {
        // Duration is not positive until it is known, and the check avoids dividing by it.
        // Example: 12,000 ms into a 48,000 ms clip gives 0.25 × 10,000 = 2,500 on the ring, and
        // the listener receives 12.0 seconds.
        if (player?.isPlaying == true && (player?.duration ?: 0) > 0) {
            val positionRatio =
                ((player!!.currentPosition.toFloat() / player!!.duration.toFloat()) * 10_000).roundToInt()
            playerProgress.setProgress(positionRatio, true)
            onPositionListener?.invoke(player!!.currentPosition / 1_000f)

            postDelayed({
                getCurrentPlayerPosition()
            }, POLL_INTERVAL_MS)
        }
    }

    companion object {
        /**
         * 40 ms gives about 25 ring updates per second.
         */
        private const val POLL_INTERVAL_MS = 40L
    }
}

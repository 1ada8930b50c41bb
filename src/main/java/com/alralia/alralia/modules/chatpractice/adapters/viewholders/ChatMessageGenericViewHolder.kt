/*
 * Renders one chat message in a practice conversation as a RecyclerView row and drives its
 * playback. bind fills the text, translation, grammar and pronunciation markup, chooses which
 * buttons to show, and then calls setViewState to place the round video player at once in its
 * minimized or large state. Later state changes go through animateViewState, which tweens the
 * player's size and position and then runs a callback. Video plays through the shared
 * RoundMediaPlayer, whose position updates feed onPositionChanged to build two-line subtitles.
 * Messages with no video source play their audio through a separate platform MediaPlayer held in
 * audioPlayer, and the playback speed and enabled flags are read from the adapter.
 */
package com.alralia.alralia.modules.chatpractice.adapters.viewholders

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.alralia.alralia.R
import com.alralia.alralia.components.PronunciationTranscriptionView
import com.alralia.alralia.extensions.getLayoutDirectionSign
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.extensions.screenSize
import com.alralia.alralia.extensions.setLinkingResult
import com.alralia.alralia.extensions.setText
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.chatpractice.adapters.ChatMessageAdapter
import com.alralia.alralia.modules.chatpractice.components.RoundMediaPlayer
import com.alralia.alralia.modules.chatpractice.model.ChatMessageItem
import com.alralia.alralia.modules.chatpractice.model.ChatMessagePlaybackSpeed
import com.alralia.alralia.modules.chatpractice.model.ChatPhraseContentType
import com.alralia.alralia.modules.chatpractice.model.MessageViewState
import com.alralia.alralia.modules.readingchats.model.ChatDifficulty
import com.alralia.alralia.networking.DownloadImageTask
import com.alralia.alralia.networking.model.common.AlignedTextItem
import java.io.IOException

@SuppressLint("ClickableViewAccessibility")
class ChatMessageGenericViewHolder(
    itemView: View,
    internal val adapter: ChatMessageAdapter,
) : ChatMessageAdapter.ChatItemViewHolder(itemView),
    ChatMessageAdapter.TranslatableChatItemViewHolder,
    ChatMessageAdapter.EnabledStateChatItemViewHolder,
    ChatMessageAdapter.StopPlayingChatItemViewHolder,
    ChatMessageAdapter.ShowAudioOnlyChatItemViewHolder {
    /**
     * Sizes and offsets in dp. Each is converted to pixels with UIHelper.dip2px before it is used
     * as a translationX, width or height.
     */
    companion object {
        private const val LARGE_PLAYER_X = 12F
        private const val MINIMIZED_PARTNER_MESSAGE_X = 32F
        private const val MINIMIZED_USER_MESSAGE_X = 56F
        private const val MINIMIZED_PLAYER_SIZE = 72F
        private const val INITIAL_PLAYER_SIZE = 72F
        private const val SUBTITLES_CONTAINER_SIZE = 104F
    }

    /**
     * Set by bind and read by every handler afterwards. Handlers that fire before the first bind
     * see null, and most of them then do nothing.
     */
    internal var item: ChatMessageItem? = null
    /**
     * The one round player this row uses for both its video and its audio-as-media playback, as
     * chosen in playItemVideo. Its size and translationX are what setViewState and
     * animateViewState change.
     */
    internal val mediaPlayer = itemView.findViewById<RoundMediaPlayer>(R.id.mediaPlayer)
    internal val speedButton = itemView.findViewById<ImageView>(R.id.speedButton)
    internal val closeButton = itemView.findViewById<ImageView>(R.id.closeButton)
    internal val maskedCoverImageContainer = itemView.findViewById<View>(R.id.maskedCoverImageContainer)

    private val maskedCoverImage = itemView.findViewById<ImageView>(R.id.maskedCoverImage)
    private val textMessageContainer = itemView.findViewById<View>(R.id.textMessageContainer)
    private val messageTextView = itemView.findViewById<TextView>(R.id.messageTextView)
    private val messageWaveView = itemView.findViewById<ImageView>(R.id.messageWaveView)
    private val transcriptionView = itemView.findViewById<PronunciationTranscriptionView>(R.id.transcriptionView)
    private val translationTextView = itemView.findViewById<TextView>(R.id.translationTextView)
    private val textMessageButtonsContainer = itemView.findViewById<View>(R.id.textMessageButtonsContainer)
    private val playMediaButton = itemView.findViewById<View>(R.id.playMediaButton)
    private val playMediaImage = itemView.findViewById<ImageView>(R.id.playMediaImage)
    private val playMediaAnimation = itemView.findViewById<LottieAnimationView>(R.id.playMediaAnimation)
    private val favoritesButton = itemView.findViewById<ImageButton>(R.id.favoritesButton)
    private val grammarButton = itemView.findViewById<ImageButton>(R.id.grammarButton)
    private val translateButton = itemView.findViewById<View>(R.id.translateButton)
    private val translateImage = itemView.findViewById<ImageView>(R.id.translateImage)
    private val translateAnimation = itemView.findViewById<LottieAnimationView>(R.id.translateAnimation)
    private val subtitlesContainer = itemView.findViewById<View>(R.id.subtitlesContainer)
    private val subtitlesViews = listOf(
        itemView.findViewById<TextView>(R.id.subtitlesView1),
        itemView.findViewById<TextView>(R.id.subtitlesView2)
    )
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Index (0 or 1) into subtitlesViews of the line that new words are appended to.
     * resetSubtitles sets it back to 0.
     */
    private var currentSubtitlesLine = 0
    /**
     * The aligned word last shown. Position callbacks arrive many times within one word, so this
     * keeps the same word from being appended again.
     */
    private var currentAlignedTextItem: AlignedTextItem? = null
    /**
     * True while the translate button is held down. onTranslationReady uses it to decide whether a
     * translation that arrives late should be shown right away.
     */
    private var translationButtonHold = false

    // Audio playback state
    private var audioPlayer: MediaPlayer? = null
    /**
     * Tracks whether audioPlayer is meant to be playing. It is set before playback really starts,
     * so the button animation shows while the audio is still preparing.
     */
    private var isAudioPlaying = false

    /**
     * True while the player reports playback, and also whenever the item is in the large state,
     * even if the video is paused or stopped.
     */
    val isPlayingVideo get() = mediaPlayer.isPlaying() || item?.currentState == MessageViewState.LARGE_VIDEO_PLAYER

    init {
        // Play and pause events go straight to the adapter's handlers. Completion triggers haptic
        // feedback and collapses the row through onVideoCompleted.
        mediaPlayer.setOnPlayListener(adapter.onVideoPlay)
        mediaPlayer.setOnPauseListener(adapter.onVideoPause)
        mediaPlayer.setOnCompleteListener {
            mediaPlayer.performHapticFeedback()
            onVideoCompleted()
        }

        maskedCoverImageContainer.setOnClickListener {
            maskedCoverImageContainer.performHapticFeedback()
            onPlayVideoClick()
        }

        // A message with no video source toggles the platform audio player, and any other message
        // opens the video. messageWaveView repeats this same rule below.
        playMediaButton.setOnClickListener {
            playMediaButton.performHapticFeedback()

            if (item?.videoSource.isNullOrEmpty()) {
                toggleUserAudio()
            } else {
                onPlayVideoClick()
            }
        }
        // The play-back animation loops without end. It is only started and stopped by
        // updateMediaButtonState, according to isAudioPlaying.
        playMediaAnimation.setAnimation("PlayBack_White_2.json")
        playMediaAnimation.repeatMode = LottieDrawable.RESTART
        playMediaAnimation.repeatCount = LottieDrawable.INFINITE

        favoritesButton.setOnClickListener {
            favoritesButton.performHapticFeedback()
            // Haptic feedback runs even when interactions are disabled. Only the adapter callback
            // is suppressed.
            if (adapter.interactionsEnabled) {
                adapter.onFavoritesClicked(bindingAdapterPosition)
            }
        }

        grammarButton.setOnClickListener {
            grammarButton.performHapticFeedback()
            if (adapter.interactionsEnabled) {
                adapter.onGrammarClicked(bindingAdapterPosition)
            }
        }

        // Works as press-and-hold. ACTION_DOWN shows the translation, or asks for one, and only
        // does so when interactions are enabled. ACTION_UP or ACTION_CANCEL always hides it again.
        translateButton.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN && adapter.interactionsEnabled) {
                translateButton.performHapticFeedback()
                translationButtonHold = true
                // With no translation yet, the adapter is asked to fetch one and a looping
                // download animation plays. onTranslationReady replaces it once the adapter
                // reports back.
                if (item?.translation.isNullOrEmpty()) {
                    adapter.onTranslationRequested(bindingAdapterPosition)
                    translateAnimation.setAnimation("translation_downloading.json")
                    translateAnimation.repeatMode = LottieDrawable.RESTART
                    translateAnimation.repeatCount = LottieDrawable.INFINITE
                    translateAnimation.playAnimation()
                } else {
                    messageTextView.visibility = View.GONE
                    messageWaveView.visibility = View.GONE
                    translationTextView.visibility = View.VISIBLE
                }
            } else if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
                // updateShowAudioOnlyState brings back either the text or the wave, depending on
                // showAudioOnly. Only after that is the translation hidden, so the bubble is never
                // left empty.
                translateButton.performHapticFeedback()
                translationButtonHold = false
                updateShowAudioOnlyState()
                translationTextView.visibility = View.GONE
            }
            // The result of the view's own onTouchEvent is returned, so the platform's usual
            // pressed-state and click handling still happens.
            view.onTouchEvent(motionEvent)
        }

        speedButton.setOnClickListener {
            speedButton.performHapticFeedback()
            onSpeedButtonClick()
        }

        closeButton.setOnClickListener {
            closeButton.performHapticFeedback()
            onCloseButtonClick()
        }

        // The wave image is picked at random once per view holder, not per bind. A recycled holder
        // keeps its wave for every message it shows.
        messageWaveView.setImageResource(
            listOf(
                R.drawable.audio_wave_long_1,
                R.drawable.audio_wave_long_2,
                R.drawable.audio_wave_long_3,
                R.drawable.audio_wave_long_4,
                R.drawable.audio_wave_long_5
            ).random()
        )

        messageWaveView.setOnClickListener {
            it.performHapticFeedback()
            if (item?.videoSource.isNullOrEmpty()) {
                toggleUserAudio()
            } else {
                onPlayVideoClick()
            }
        }
    }

    /**
     * Called by the adapter once a requested translation is available. The looping download
     * animation is swapped for a one-shot "downloaded" animation.
     */
    override fun onTranslationReady() {
        translateAnimation.cancelAnimation()
        translateAnimation.setAnimation("translation_downloaded_animation.json")
        translateAnimation.repeatCount = 0
        translateAnimation.playAnimation()
        // The text is updated whenever a translation exists. It only becomes visible if the user
        // is still holding the button, because releasing it already hid the translation.
        if (!item?.translation.isNullOrEmpty()) {
            translationTextView.text = item?.translation
            if (translationButtonHold) {
                messageTextView.visibility = View.GONE
                messageWaveView.visibility = View.GONE
                translationTextView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Receives the playback position from the player. It finds the aligned word whose open
     * interval (start, end) contains that position and appends the word to the subtitles. A
     * position exactly on a boundary matches no word and is ignored.
     */
    internal fun onPositionChanged(position: Float) {
        item?.let { item ->
            if (item.alignedTextItems.isNotEmpty()) {
                val alignedTextItem = item.alignedTextItems
                    .firstOrNull { it.start < position && it.end > position }

                // Each new aligned word is handled once. Repeated callbacks inside the same word
                // do nothing until the position moves into a different word.
                if (alignedTextItem != null && alignedTextItem != currentAlignedTextItem) {
                    currentAlignedTextItem = alignedTextItem
                    item.messageWords.firstOrNull {
                        // Message words are lowercased and stripped of the characters . , : ; ? !
                        // before they are compared. For example, "Hello," becomes "hello" and
                        // matches an aligned word "hello". The first match wins, so a word
                        // repeated in the message always resolves to its first occurrence, and it
                        // is shown with its original punctuation.
                        it.lowercase().replace("[.,:;?!]".toRegex(), "") == alignedTextItem.word
                    }?.let { word ->
                        val view = subtitlesViews[currentSubtitlesLine]
                        val text = "${view.text} $word"
                        if (view.paint.measureText(text) < subtitlesContainer.width) {
                            view.text = text
                        } else if (currentSubtitlesLine == 0) {
                            currentSubtitlesLine = 1
                            subtitlesViews[1].text = word
                        } else {
                            currentSubtitlesLine = 0
                            subtitlesViews.forEach { it.text = "" }
                            subtitlesViews[currentSubtitlesLine].text = word
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on natural completion and on the close button. It clears the subtitles, shrinks the
     * player back to minimized, shows the cover image, and only then tells the adapter that
     * playback finished.
     */
    private fun onVideoCompleted() {
        resetSubtitles()
        animateViewState(
            MessageViewState.MINIMIZED_VIDEO_PLAYER
        ) {
            mediaPlayer.showCoverImage()
            // The adapter callback is posted instead of called inline, so it runs after the
            // animation-end callback has returned. bindingAdapterPosition is read when the post
            // runs.
            mainHandler.post {
                adapter.onMessagePlaybackCompleted(bindingAdapterPosition)
            }
        }
    }

    private fun onPlayVideoClick() {
        // Opening only works from the minimized state while interactions are enabled. Clicks in
        // the large state or on a disabled list are ignored.
        if (item?.currentState == MessageViewState.MINIMIZED_VIDEO_PLAYER && adapter.interactionsEnabled) {
            adapter.onVideoClicked(bindingAdapterPosition)
            // The adapter is notified first. The expansion itself is posted 300 ms later, and the
            // position listener is attached once the grow animation ends.
            mainHandler.postDelayed(
                {
                    animateViewState(
                        MessageViewState.LARGE_VIDEO_PLAYER
                    ) {
                        if (!item?.showAudioOnly!! && !item?.alignedTextItems.isNullOrEmpty()) {
                            mediaPlayer.setOnPositionListener { onPositionChanged(it) }
                        }
                    }
                }, 300
            )
        }
    }

    /**
     * Binding order matters. The text and button visibility are set first, then setViewState lays
     * out the player, and the user or partner branch then styles the bubble and attaches playback.
     * A row whose view has no context is left untouched.
     */
    override fun bind(item: ChatMessageItem) {
        val context = itemView.context ?: return
        this.item = item

        messageTextView.text = item.text
        translationTextView.text = item.translation

        transcriptionView.clearFormatting()
        transcriptionView.visibility = View.GONE

        // Free speaking is a content type, while guided speaking is a difficulty. Both decide the
        // translate, grammar and mistake-highlighting rules below.
        val isFreeSpeaking = item.contentType == ChatPhraseContentType.FREE_SPEAKING
        val isGuidedSpeaking = item.chatDifficulty == ChatDifficulty.GUIDED_SPEAKING

        // Shown for a partner free-speaking phrase with translations enabled, even before any
        // translation exists, so one can be requested. Also shown for any phrase that already has
        // a translation, unless it is a user phrase in guided speaking. For example, a partner
        // phrase with a translation shows the button, and a guided-speaking user phrase with one
        // hides it.
        translateButton.visibility = if ((isFreeSpeaking && item.translationsEnabled && !item.isUserPhrase)
            || (item.translation.isNotEmpty() && (!item.isUserPhrase || !isGuidedSpeaking))
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Any running download animation from the previous message this holder showed is stopped.
        // Free-speaking rows then show a static Lottie frame: "downloaded" if the translation
        // exists and "initial" if not.
        translateAnimation.cancelAnimation()
        if (isFreeSpeaking) {
            translateImage.visibility = View.GONE
            translateAnimation.visibility = View.VISIBLE
            translateAnimation.repeatCount = 0

            if (item.translation.isNotEmpty()) {
                translateAnimation.setAnimation("translation_downloaded_static.json")
            } else {
                translateAnimation.setAnimation("translation_initial_static.json")
            }
        } else {
            translateImage.visibility = View.VISIBLE
            translateAnimation.visibility = View.GONE
        }

        favoritesButton.visibility = if (item.showFavorites) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // The grammar button appears only on user phrases in free or guided speaking that have a
        // grammar result judged incorrect.
        grammarButton.visibility = if (item.isUserPhrase && (isFreeSpeaking || isGuidedSpeaking)
            && item.grammarResult != null && !item.grammarResult!!.isCorrectGrammar()
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Applies the item's stored state at once, with no animation, so a recycled row shows the
        // right player size and layout before anything else runs.
        setViewState(item.currentState)

        if (item.isUserPhrase) {
            if (isFreeSpeaking || isGuidedSpeaking) {
                val text = item.text
                // Grammar mistakes are marked in red, using indices from the grammar result.
                // Speech-recognition phrases instead mark their recognized word indices in green.
                val mistakeIndices =
                    item.grammarResult?.getMistakeIndices(item.text) ?: emptyList()
                messageTextView.setText(text, mistakeIndices, R.color.warnings_red)
            } else if (item.contentType == ChatPhraseContentType.SPEECH_RECOGNITION) {
                messageTextView.setText(item.text, item.recognizedIndices, R.color.warnings_green)
            }

            if (item.contentType == ChatPhraseContentType.PRONUNCIATION && item.pronunciationResult != null) {
                transcriptionView.setPronunciationResult(item.pronunciationResult!!)
                transcriptionView.visibility = View.VISIBLE
            }

            // The linking result counts as passed only when quality is exactly 100.
            if (item.contentType == ChatPhraseContentType.LINKING) {
                messageTextView.setLinkingResult(item.quality == 100f)
            }

            // User bubbles get 40 dp at the start and 16 dp at the end. Partner bubbles below get
            // the reverse margins.
            textMessageContainer.setBackgroundResource(R.drawable.chat_user_text_message_bg)
            val lp = textMessageContainer.layoutParams as ConstraintLayout.LayoutParams
            lp.marginStart = adapter.dp40
            lp.marginEnd = adapter.dp16
            textMessageContainer.layoutParams = lp

            // User phrases load a cover only if they have one. The position listener is cleared
            // and speed is forced to NORMAL, so user playback never shows subtitles or the shared
            // slow speed.
            if (item.coverImage.isNotEmpty()) {
                DownloadImageTask(maskedCoverImage).execute(item.coverImage, false)
                mediaPlayer.setCoverImage(item.coverImage)
            }
            mediaPlayer.showCoverImage()
            mediaPlayer.setOnPositionListener(null)
            applyMessagePlaybackSpeed(ChatMessagePlaybackSpeed.NORMAL)
        } else {
            // The bubble background comes from the partner message theme. The cover image is
            // loaded without checking whether it is empty.
            textMessageContainer.setBackgroundResource(item.partnerMessageTheme.backgroundRes)
            val lp = textMessageContainer.layoutParams as ConstraintLayout.LayoutParams
            lp.marginStart = adapter.dp16
            lp.marginEnd = adapter.dp40
            textMessageContainer.layoutParams = lp

            DownloadImageTask(maskedCoverImage).execute(item.coverImage, false)
            mediaPlayer.setCoverImage(item.coverImage) {
                mediaPlayer.showCoverImage()

                // Runs inside the setCoverImage callback and reads this.item, which is the item
                // bound when the callback runs. Autoplay rows hide the bubble and show the player
                // centred at its minimized size, and then grow it.
                if (this.item?.autoplay == true) {
                    textMessageContainer.visibility = View.GONE
                    maskedCoverImageContainer.visibility = View.GONE
                    mediaPlayer.visibility = View.VISIBLE

                    val minSize = UIHelper.dip2px(context, MINIMIZED_PLAYER_SIZE)
                    // Centres the minimized player across the screen. For example, a 1080 px wide
                    // screen and a 216 px player give an offset of (1080 − 216) / 2 = 432 px, and
                    // the sign is flipped for right-to-left layouts.
                    val offsetX = (context.screenSize.width - minSize) / 2f
                    mediaPlayer.translationX = offsetX * itemView.resources.getLayoutDirectionSign()

                    fun bindAnimate() {
                        animateViewState(
                            MessageViewState.LARGE_VIDEO_PLAYER
                        ) {
                            if (!this.item?.showAudioOnly!! && !this.item?.alignedTextItems.isNullOrEmpty()) {
                                mediaPlayer.setOnPositionListener { onPositionChanged(it) }
                            }
                        }
                    }

                    // animatePlayerSizeTo starts from the player's current width, which is only
                    // valid after layout. So the grow starts now if layout is done, and otherwise
                    // waits for the next layout pass.
                    if (mediaPlayer.isLaidOut && !mediaPlayer.isLayoutRequested) {
                        bindAnimate()
                    } else {
                        mediaPlayer.addOnLayoutChangeListener(
                            object : View.OnLayoutChangeListener {
                                override fun onLayoutChange(
                                    v: View,
                                    left: Int,
                                    top: Int,
                                    right: Int,
                                    bottom: Int,
                                    oldLeft: Int,
                                    oldTop: Int,
                                    oldRight: Int,
                                    oldBottom: Int
                                ) {
                                    // The listener removes itself before animating, so the grow
                                    // runs once even if more layout passes follow.
                                    mediaPlayer.removeOnLayoutChangeListener(this)
                                    bindAnimate()
                                }
                            }
                        )
                    }
                }
            }
            // Partner rows always listen for position updates, and the shared adapter speed is
            // applied to them.
            mediaPlayer.setOnPositionListener { onPositionChanged(it) }
            applyMessagePlaybackSpeed(adapter.currentPlaybackSpeed)
        }
    }

    /**
     * Switches the speed shared through the adapter between NORMAL and SLOW. Any value other than
     * NORMAL becomes NORMAL. The new speed is applied to this row's player and reported to the
     * adapter.
     */
    private fun onSpeedButtonClick() {
        adapter.currentPlaybackSpeed = if (adapter.currentPlaybackSpeed == ChatMessagePlaybackSpeed.NORMAL) {
            ChatMessagePlaybackSpeed.SLOW
        } else {
            ChatMessagePlaybackSpeed.NORMAL
        }
        applyMessagePlaybackSpeed(adapter.currentPlaybackSpeed)
        adapter.onPlaybackSpeedChanged(adapter.currentPlaybackSpeed)
    }

    /**
     * Stopping first and then reusing the completion path means the adapter hears of a close
     * exactly as it would of a finished playback.
     */
    private fun onCloseButtonClick() {
        mediaPlayer.stop()
        onVideoCompleted()
    }

    /**
     * The speed enum provides both the button icon and the rate passed to the player.
     */
    private fun applyMessagePlaybackSpeed(speed: ChatMessagePlaybackSpeed) {
        speedButton.setImageResource(speed.icon)
        mediaPlayer.setPlaybackSpeed(speed.value)
    }

    /**
     * Called from outside the holder to start playback. Subtitles are cleared first. A video
     * source is preferred, and the audio source is played in the same round player otherwise.
     */
    internal fun playItemVideo() {
        resetSubtitles()
        item?.let {
            if (it.videoSource.isNotEmpty()) {
                mediaPlayer.setMediaItem(it.videoSource, RoundMediaPlayer.MediaType.VIDEO)
            } else {
                mediaPlayer.setMediaItem(it.audioSource, RoundMediaPlayer.MediaType.AUDIO)
            }
            mediaPlayer.play()
        }
    }

    private fun resetSubtitles() {
        subtitlesViews.forEach { it.text = "" }
        currentAlignedTextItem = null
        currentSubtitlesLine = 0
    }

    /**
     * The non-animated counterpart of animateViewState. It records the state on the item, sizes
     * and offsets the player at once, and rearranges the button row according to whether the
     * message has video.
     */
    private fun setViewState(state: MessageViewState) {
        val context = itemView.context ?: return
        item?.currentState = state
        val translationX: Int
        val size: Int
        when (state) {
            MessageViewState.LARGE_VIDEO_PLAYER -> {
                speedButton.visibility = View.VISIBLE
                closeButton.visibility = View.VISIBLE

                textMessageContainer.visibility = View.GONE
                maskedCoverImageContainer.visibility = View.GONE
                mediaPlayer.visibility = View.VISIBLE
                // The large player fills the screen width minus a 12 dp margin on each side. For
                // example, if 12 dp is 36 px, a 1080 px screen gives a 1008 px square.
                translationX = UIHelper.dip2px(context, LARGE_PLAYER_X)
                size = context.screenSize.width - 2 * translationX
            }

            MessageViewState.MINIMIZED_VIDEO_PLAYER -> {
                speedButton.visibility = View.GONE
                closeButton.visibility = View.GONE

                // Minimized autoplay rows other than free speaking keep the player visible in
                // place of the bubble. All other rows show the bubble and the cover and hide the
                // player.
                if (item?.autoplay == true && item?.contentType != ChatPhraseContentType.FREE_SPEAKING) {
                    textMessageContainer.visibility = View.GONE
                    maskedCoverImageContainer.visibility = View.GONE
                    mediaPlayer.visibility = View.VISIBLE
                } else {
                    textMessageContainer.visibility = View.VISIBLE
                    maskedCoverImageContainer.visibility = View.VISIBLE
                    mediaPlayer.visibility = View.GONE
                }

                // User messages sit further from the edge when minimized, at 56 dp, than partner
                // messages, at 32 dp.
                translationX = UIHelper.dip2px(context, if (item?.isUserPhrase == true) MINIMIZED_USER_MESSAGE_X else MINIMIZED_PARTNER_MESSAGE_X)
                size = UIHelper.dip2px(context, MINIMIZED_PLAYER_SIZE)
            }
        }

        val layoutParams = mediaPlayer.layoutParams
        layoutParams.width = size
        layoutParams.height = size
        mediaPlayer.layoutParams = layoutParams
        // getLayoutDirectionSign is applied so the offset moves the player the right way in both
        // layout directions.
        mediaPlayer.translationX = translationX.toFloat() * itemView.resources.getLayoutDirectionSign()

        val subLayoutParams = subtitlesContainer.layoutParams
        subLayoutParams.height = -3
        subtitlesContainer.layoutParams = subLayoutParams

        // Check if video source is empty and configure button layout accordingly
        val hasVideo = !item?.videoSource.isNullOrEmpty()
        // This runs after the state branch and overrides its visibility of
        // maskedCoverImageContainer. Video rows show the cover, a fixed 64 dp play button at the
        // start, and extra container padding. Rows without video hide the cover and use a sound
        // icon.
        if (hasVideo) {
            maskedCoverImageContainer.visibility = View.VISIBLE
            playMediaImage.setImageResource(R.drawable.ic_play_round)

            val playButtonLp = playMediaButton.layoutParams as ConstraintLayout.LayoutParams
            playButtonLp.horizontalBias = 0f
            playButtonLp.width = adapter.dp64
            playMediaButton.layoutParams = playButtonLp

            val favoriteButtonLp = favoritesButton.layoutParams as ConstraintLayout.LayoutParams
            favoriteButtonLp.width = adapter.dp64
            favoritesButton.layoutParams = favoriteButtonLp

            val grammarButtonLp = grammarButton.layoutParams as ConstraintLayout.LayoutParams
            grammarButtonLp.width = adapter.dp64
            grammarButton.layoutParams = grammarButtonLp

            val translateButtonLp = translateButton.layoutParams as ConstraintLayout.LayoutParams
            translateButtonLp.width = adapter.dp64
            translateButton.layoutParams = translateButtonLp

            textMessageButtonsContainer.setPadding(
                textMessageButtonsContainer.paddingLeft,
                adapter.dp16,
                textMessageButtonsContainer.paddingRight,
                textMessageButtonsContainer.paddingBottom
            )

            val buttonsContainerLp = textMessageButtonsContainer.layoutParams as ConstraintLayout.LayoutParams
            buttonsContainerLp.marginStart = adapter.dp74
            buttonsContainerLp.bottomMargin = adapter.dp16
            buttonsContainerLp.height = adapter.dp88
            textMessageButtonsContainer.layoutParams = buttonsContainerLp
        } else {
            maskedCoverImageContainer.visibility = View.GONE

            playMediaImage.setImageResource(R.drawable.ic_sound)

            // A width of 0 is ConstraintLayout's match-constraint size, so the buttons share the
            // row's width evenly, with the play button centred.
            val playButtonLp = playMediaButton.layoutParams as ConstraintLayout.LayoutParams
            playButtonLp.horizontalBias = 0.5f
            playButtonLp.width = 0
            playMediaButton.layoutParams = playButtonLp

            val favoriteButtonLp = favoritesButton.layoutParams as ConstraintLayout.LayoutParams
            favoriteButtonLp.width = 0
            favoritesButton.layoutParams = favoriteButtonLp

            val grammarButtonLp = grammarButton.layoutParams as ConstraintLayout.LayoutParams
            grammarButtonLp.width = 0
            grammarButton.layoutParams = grammarButtonLp

            val translateButtonLp = translateButton.layoutParams as ConstraintLayout.LayoutParams
            translateButtonLp.width = 0
            translateButton.layoutParams = translateButtonLp

            textMessageButtonsContainer.setPadding(
                textMessageButtonsContainer.paddingLeft,
                0,
                textMessageButtonsContainer.paddingRight,
                textMessageButtonsContainer.paddingBottom
            )

            val buttonsContainerLp = textMessageButtonsContainer.layoutParams as ConstraintLayout.LayoutParams
            buttonsContainerLp.marginStart = adapter.dp16
            buttonsContainerLp.bottomMargin = 0
            buttonsContainerLp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            textMessageButtonsContainer.layoutParams = buttonsContainerLp
        }

        // Subtitles are cleared on every state change. The enabled look is reapplied because it
        // depends on currentState.
        resetSubtitles()
        setEnabledState(adapter.isEnabled)
    }

    /**
     * Animated state change. currentState is stored before anything moves, so isPlayingVideo and
     * the click guards see the target state at once. complete runs after the player's size
     * animation ends.
     */
    internal fun animateViewState(state: MessageViewState, complete: (() -> Unit)? = null) {
        val context = itemView.context ?: return
        item?.currentState = state
        val translationX: Int
        val size: Int
        when (state) {
            MessageViewState.LARGE_VIDEO_PLAYER -> {
                // The large state hides the bubble, which fades out and shrinks. Partner rows that
                // are not audio-only also open the subtitle area when there are aligned words, and
                // get the shared speed.
                hideTextMessageContainer()
                maskedCoverImageContainer.visibility = View.GONE
                mediaPlayer.visibility = View.VISIBLE
                translationX = UIHelper.dip2px(context, LARGE_PLAYER_X)
                size = context.screenSize.width - 2 * translationX
                if (item?.isUserPhrase != true && item?.showAudioOnly != true) {
                    if (!item?.alignedTextItems.isNullOrEmpty()) {
                        animateSubtitlesSizeTo(UIHelper.dip2px(context, SUBTITLES_CONTAINER_SIZE))
                    }
                    applyMessagePlaybackSpeed(adapter.currentPlaybackSpeed)
                }
            }

            MessageViewState.MINIMIZED_VIDEO_PLAYER -> {
                // The minimized state brings the bubble back, hides the player controls and
                // collapses the subtitle area for partner rows that have aligned words.
                showTextMessageContainer()
                speedButton.visibility = View.GONE
                closeButton.visibility = View.GONE
                translationX = UIHelper.dip2px(
                    context,
                    if (item?.isUserPhrase == true) MINIMIZED_USER_MESSAGE_X else MINIMIZED_PARTNER_MESSAGE_X
                )
                size = UIHelper.dip2px(context, MINIMIZED_PLAYER_SIZE)
                if (item?.isUserPhrase != true && !item?.alignedTextItems.isNullOrEmpty()) {
                    animateSubtitlesSizeTo(0)
                }
            }
        }
        // At the end of a grow to large on a partner row, speed is applied again and the position
        // listener is attached. This does not happen for audio-only rows or rows without aligned
        // words.
        animatePlayerSizeTo(size, translationX) {
            if (state == MessageViewState.LARGE_VIDEO_PLAYER && item?.isUserPhrase != true) {
                applyMessagePlaybackSpeed(adapter.currentPlaybackSpeed)
                if (item?.showAudioOnly != true && !item?.alignedTextItems.isNullOrEmpty()) {
                    mediaPlayer.setOnPositionListener { onPositionChanged(it) }
                }
            }
            complete?.invoke()
        }
    }

    /**
     * The bubble pops in from its left-bottom corner, scaling from 70% to full size and fading in
     * over 300 ms.
     */
    private fun showTextMessageContainer() {
        textMessageContainer.apply {
            alpha = 0f
            scaleX = 0.7f
            scaleY = 0.7f
            pivotX = 0F
            pivotY = height.toFloat()
            visibility = View.VISIBLE
            animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300)
                .withLayer()
                .start()
        }
    }

    /**
     * The reverse of showTextMessageContainer. Visibility is set to GONE only in the end action,
     * so the bubble keeps its space until the fade finishes.
     */
    private fun hideTextMessageContainer() {
        textMessageContainer.apply {
            pivotX = 0F
            pivotY = height.toFloat()
            animate()
                .alpha(0f)
                .scaleX(0.7f)
                .scaleY(0.7f)
                .setDuration(300)
                .withEndAction {
                    visibility = View.GONE
                }
                .withLayer()
                .start()
        }
    }

    /**
     * Animates the subtitle container's height from its current pixel height to finalSize over 300
     * ms, relaying it out on each frame.
     */
    private fun animateSubtitlesSizeTo(finalSize: Int) {
        val animator = ValueAnimator.ofInt(subtitlesContainer.height, finalSize)
        animator.interpolator = LinearInterpolator()
        animator.duration = 300
        animator.addUpdateListener { valueAnimator ->
            val layoutParams = subtitlesContainer.layoutParams
            layoutParams.height = valueAnimator.animatedValue as Int
            subtitlesContainer.layoutParams = layoutParams
        }
        animator.start()
    }

    /**
     * Tweens the player as a square from its current width to finalSize over 300 ms. translationX
     * is animated over the same 300 ms. function is tied only to the size animator.
     */
    private fun animatePlayerSizeTo(finalSize: Int, translationX: Int, function: () -> Unit) {
        val animator = ValueAnimator.ofInt(mediaPlayer.width, finalSize)
        animator.interpolator = LinearInterpolator()
        animator.duration = 300
        animator.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Int
            val layoutParams = mediaPlayer.layoutParams
            layoutParams.height = value
            layoutParams.width = value
            mediaPlayer.layoutParams = layoutParams
        }
        // ValueAnimator also calls onAnimationEnd after a cancel, so function runs even if the
        // size animation is cancelled.
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}

            override fun onAnimationEnd(animator: Animator) {
                function()
            }

            override fun onAnimationCancel(animator: Animator) {}

            override fun onAnimationRepeat(animator: Animator) {}
        })
        animator.start()

        mediaPlayer.animate()
            .setDuration(300)
            .setInterpolator(LinearInterpolator())
            .translationX(translationX.toFloat() * itemView.resources.getLayoutDirectionSign())
            .withLayer()
            .start()
    }

    /**
     * The adapter calls this on rows so that only the row at excludingIndex keeps playing. Every
     * other row stops its audio and video and collapses if it is large.
     */
    override fun stopPlaying(excludingIndex: Int) {
        if (excludingIndex != bindingAdapterPosition) {
            stopAudio()
            mediaPlayer.stop()
            item?.let { item ->
                if (item.currentState == MessageViewState.LARGE_VIDEO_PLAYER) {
                    // The player is stopped again once the collapse finishes.
                    animateViewState(MessageViewState.MINIMIZED_VIDEO_PLAYER) {
                        mediaPlayer.stop()
                    }
                }
            }
        }
    }

    /**
     * Autoplay rows are left as they are. Other rows are dimmed only when they are minimized and
     * disabled. The large state always looks enabled, and even enabled buttons sit at half
     * opacity.
     */
    override fun setEnabledState(enabled: Boolean) {
        item?.let { item ->
            if (!item.autoplay) {
                val videoEnabled = item.currentState != MessageViewState.MINIMIZED_VIDEO_PLAYER || enabled
                maskedCoverImage.alpha = if (videoEnabled) 1F else 0.5F
                playMediaButton.alpha = if (videoEnabled) 0.5F else 0.25F
                favoritesButton.alpha = if (videoEnabled) 0.5F else 0.25F
                grammarButton.alpha = if (videoEnabled) 0.5F else 0.25F
                translateButton.alpha = if (videoEnabled) 0.5F else 0.25F
            }
        }
    }

    /**
     * Flips the audio of a message without video, going by isAudioPlaying rather than by the
     * player's own state.
     */
    private fun toggleUserAudio() {
        if (isAudioPlaying) {
            stopAudio()
        } else {
            playAudio()
        }
    }

    /**
     * Plays audioSource in a fresh platform MediaPlayer. It does nothing if there is no source or
     * interactions are disabled. The adapter is told first, which gives it the chance to stop
     * other rows.
     */
    private fun playAudio() {
        val audioSource = item?.audioSource
        if (audioSource.isNullOrEmpty() || !adapter.interactionsEnabled) return

        adapter.onAudioPlay(bindingAdapterPosition)
        isAudioPlaying = true
        updateMediaButtonState()

        // Any earlier player is released before a new one is made, so at most one audioPlayer
        // belongs to a holder.
        audioPlayer?.release()
        audioPlayer = MediaPlayer().apply {
            setOnCompletionListener {
                isAudioPlaying = false
                updateMediaButtonState()
            }
            // Returning false makes MediaPlayer call the completion listener too after an error,
            // and both listeners clear the playing flag.
            setOnErrorListener { _, _, _ ->
                isAudioPlaying = false
                updateMediaButtonState()
                false
            }
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()
            )

            try {
                setDataSource(audioSource)
                // Preparation is asynchronous. Playback starts in the prepared callback, and
                // isAudioPlaying is already true until then.
                setOnPreparedListener { mp ->
                    mp.start()
                }
                prepareAsync()
            } catch (e: IOException) {
                // Handle error silently
                isAudioPlaying = false
                updateMediaButtonState()
                release()
            }
        }
    }

    /**
     * The flag and the button are reset first. The player is released in finally, so it is freed
     * and dropped even if stop or reset throws.
     */
    private fun stopAudio() {
        isAudioPlaying = false
        updateMediaButtonState()

        audioPlayer?.let { player ->
            try {
                if (player.isPlaying) {
                    player.stop()
                }
                player.reset()
            } catch (e: Exception) {
                // Handle error silently
            } finally {
                player.release()
                audioPlayer = null
            }
        }
    }

    private fun updateMediaButtonState() {
        // Posted to the main looper, so the icon and animation change on the UI thread whichever
        // callback asked for it. Stopping rewinds the animation to its first frame.
        mainHandler.post {
            if (isAudioPlaying) {
                playMediaImage.visibility = View.GONE
                playMediaAnimation.visibility = View.VISIBLE
                playMediaAnimation.playAnimation()
            } else {
                playMediaImage.visibility = View.VISIBLE
                playMediaAnimation.visibility = View.GONE
                playMediaAnimation.pauseAnimation()
                playMediaAnimation.progress = 0f
            }
        }
    }

    /**
     * Shows the wave image in place of the text for audio-only messages. It is called by the
     * adapter and when the translate button is released.
     */
    override fun updateShowAudioOnlyState() {
        if (item?.showAudioOnly == true) {
            messageTextView.visibility = View.GONE
            messageWaveView.visibility = View.VISIBLE
        } else {
            messageTextView.visibility = View.VISIBLE
            messageWaveView.visibility = View.GONE
        }
    }
}

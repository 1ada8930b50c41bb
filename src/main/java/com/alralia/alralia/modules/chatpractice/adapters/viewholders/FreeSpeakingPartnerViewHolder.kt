/*
 * Renders a chat partner's message bubble, with text or an audio-wave image, a hold-to-show
 * translation button and a text-to-speech play button. bind stores the item and resets every piece
 * of view state a previous item could have left, including the translation animation,
 * partner-image spacing, column widths and playback state, and may schedule autoplay. The
 * listeners set up in init act on whichever item bind last stored. Playback uses the adapter's
 * shared TextToSpeech, and each holder that starts speaking installs its own progress listener on
 * it. Play-button changes are posted to the main-thread handler because utterance callbacks arrive
 * on a background thread.
 */
package com.alralia.alralia.modules.chatpractice.adapters.viewholders

import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.alralia.alralia.R
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.chatpractice.adapters.ChatMessageAdapter
import com.alralia.alralia.modules.chatpractice.model.ChatMessageItem
import com.alralia.alralia.networking.DownloadImageTask
import java.util.UUID

class FreeSpeakingPartnerViewHolder(itemView: View, private val adapter: ChatMessageAdapter) : ChatMessageAdapter.ChatItemViewHolder(itemView), ChatMessageAdapter.TranslatableChatItemViewHolder, ChatMessageAdapter.EnabledStateChatItemViewHolder, ChatMessageAdapter.StopPlayingChatItemViewHolder, ChatMessageAdapter.ShowAudioOnlyChatItemViewHolder {

    private val textMessageContainer: View = itemView.findViewById(R.id.textMessageContainer)
    private val messageTextView: TextView = itemView.findViewById(R.id.messageTextView)
    private val messageWaveView: ImageView = itemView.findViewById(R.id.messageWaveView)
    private val translationTextView: TextView = itemView.findViewById(R.id.translationTextView)
    private val textMessageButtonsContainer: View = itemView.findViewById(R.id.textMessageButtonsContainer)
    private val partnerImageContainer: View = itemView.findViewById(R.id.partnerImageContainer)
    private val partnerImage: ImageView = itemView.findViewById(R.id.partnerImage)
    private val playMediaButton: View = itemView.findViewById(R.id.playMediaButton)
    private val playMediaImage: ImageView = itemView.findViewById(R.id.playMediaImage)
    private val playMediaAnimation: LottieAnimationView = itemView.findViewById(R.id.playMediaAnimation)
    private val translateButton: View = itemView.findViewById(R.id.translateButton)
    private val translateAnimation: LottieAnimationView = itemView.findViewById(R.id.translateAnimation)

    /**
     * Carries both the posted play-button updates and the delayed autoplay runnable, so bind can
     * clear both at once with removeCallbacksAndMessages(null).
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Stays null until the first bind, which is why the listeners read it with safe calls.
     */
    private var item: ChatMessageItem? = null
    /**
     * True only between this holder starting speech and a stop, onDone or onError resetting it;
     * stopTextToSpeech relies on it to avoid stopping speech that another holder started on the
     * shared engine.
     */
    private var isTextToSpeechPlaying = false
    /**
     * True from a permitted ACTION_DOWN until ACTION_UP or ACTION_CANCEL, so a translation that
     * arrives while the finger is still down can be revealed by onTranslationReady.
     */
    private var translationButtonHold = false

    init {
        playMediaButton.setOnClickListener {
            playMediaButton.performHapticFeedback()
            toggleTextToSpeech()
        }
        // The loop never ends on its own; updateMediaButtonState starts it and also pauses it and
        // rewinds it to progress 0.
        playMediaAnimation.setAnimation("PlayBack_White_2.json")
        playMediaAnimation.repeatMode = LottieDrawable.RESTART
        playMediaAnimation.repeatCount = LottieDrawable.INFINITE
        // Hold to reveal: pressing shows the translation or requests it, and releasing always
        // restores the normal message view, even when the press was ignored.
        translateButton.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (adapter.interactionsEnabled) {
                        translateButton.performHapticFeedback()
                        translationButtonHold = true
                        // With a cached translation it is shown at once; otherwise the adapter is
                        // asked for the translation at this position, and the downloading loop
                        // runs until onTranslationReady replaces it.
                        val translation = item?.translation
                        if (!translation.isNullOrEmpty()) {
                            messageTextView.visibility = View.GONE
                            messageWaveView.visibility = View.GONE
                            translationTextView.visibility = View.VISIBLE
                        } else {
                            adapter.onTranslationRequested(bindingAdapterPosition)
                            translateAnimation.setAnimation("translation_downloading.json")
                            translateAnimation.repeatMode = LottieDrawable.RESTART
                            translateAnimation.repeatCount = LottieDrawable.INFINITE
                            translateAnimation.playAnimation()
                        }
                    }
                }
                // updateShowAudioOnlyState decides whether the text or the wave comes back,
                // depending on showAudioOnly.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    translateButton.performHapticFeedback()
                    translationButtonHold = false
                    updateShowAudioOnlyState()
                    translationTextView.visibility = View.GONE
                }
            }
            // The listener returns the view's own onTouchEvent result, so default pressed-state
            // and click handling still run.
            v.onTouchEvent(event)
        }
        // One of five wave drawables is picked once per holder, not per bind, so a recycled holder
        // keeps its wave.
        messageWaveView.setImageResource(listOf(R.drawable.audio_wave_long_1, R.drawable.audio_wave_long_2, R.drawable.audio_wave_long_3, R.drawable.audio_wave_long_4, R.drawable.audio_wave_long_5).random())
        messageWaveView.setOnClickListener {
            messageWaveView.performHapticFeedback()
            toggleTextToSpeech()
        }
    }
    /**
     * Swaps the looping download animation for a one-shot animation (repeatCount 0). The text is
     * always updated, but it is only shown if the user is still holding the button.
     */
    override fun onTranslationReady() {
        // Animation for the downloaded translation
        translateAnimation.cancelAnimation()
        translateAnimation.setAnimation("translation_downloaded_animation.json")
        translateAnimation.repeatCount = 0
        translateAnimation.playAnimation()
        // Show the translation if the user is holding down the translate button
        val translation = item?.translation
        if (!translation.isNullOrEmpty()) {
            translationTextView.text = item?.translation
            if (translationButtonHold) {
                messageTextView.visibility = View.GONE
                messageWaveView.visibility = View.GONE
                translationTextView.visibility = View.VISIBLE
            }
        }
    }
    /**
     * Each branch below sets both of its alternatives, so no visibility, padding, margin or width
     * from an earlier item survives recycling.
     */
    override fun bind(item: ChatMessageItem) {
        this.item = item
        messageTextView.text = item.text
        translationTextView.text = item.translation
        translateButton.visibility = if (item.translationsEnabled) View.VISIBLE else View.GONE
        translateAnimation.cancelAnimation()
        translateAnimation.visibility = View.VISIBLE
        translateAnimation.repeatCount = 0
        // If we have a stored translation, start with a static representation of the "translation downloaded" animation
        // Otherwise, start with a static representation of the "initial" animation
        if (item.translation.length > 0) {
            translateAnimation.setAnimation("translation_downloaded_static.json")
        } else {
            translateAnimation.setAnimation("translation_initial_static.json")
        }
        // Applies the adapter's current enabled flag. Only non-autoplay items are dimmed.
        setEnabledState(adapter.isEnabled)
        textMessageContainer.setBackgroundResource(item.partnerMessageTheme.backgroundRes)
        // With a partner image, the holder starts an asynchronous download into partnerImage and
        // gives the buttons a 12dp top padding and a 16dp bottom margin. Without an image, both
        // values are zeroed.
        if (!this.item?.freeSpeakingPartnerImage.isNullOrEmpty()) {
            partnerImageContainer.visibility = View.VISIBLE
            val imageWorker = DownloadImageTask(partnerImage)
            imageWorker.execute(this.item?.freeSpeakingPartnerImage)
            val dp12 = adapter.dp12
            textMessageButtonsContainer.setPadding(textMessageButtonsContainer.paddingLeft, dp12, textMessageButtonsContainer.paddingRight, textMessageButtonsContainer.paddingBottom)
            val buttonsContainerLayoutParams = textMessageButtonsContainer.layoutParams as ViewGroup.MarginLayoutParams
            buttonsContainerLayoutParams.bottomMargin = adapter.dp16
            textMessageButtonsContainer.layoutParams = buttonsContainerLayoutParams
        } else {
            partnerImageContainer.visibility = View.GONE
            textMessageButtonsContainer.setPadding(textMessageButtonsContainer.paddingLeft, 0, textMessageButtonsContainer.paddingRight, textMessageButtonsContainer.paddingBottom)
            val buttonsContainerLayoutParams = textMessageButtonsContainer.layoutParams as ViewGroup.MarginLayoutParams
            buttonsContainerLayoutParams.bottomMargin = 0
            textMessageButtonsContainer.layoutParams = buttonsContainerLayoutParams
        }
        // Fixed 64dp widths apply only when there is both an image and translation. Otherwise the
        // width is 0, which in ConstraintLayout means match constraints.
        if (!this.item?.freeSpeakingPartnerImage.isNullOrEmpty() && item.translationsEnabled) {
            val partnerImageLayoutParams = partnerImageContainer.layoutParams as ConstraintLayout.LayoutParams
            partnerImageLayoutParams.width = adapter.dp64
            partnerImageContainer.layoutParams = partnerImageLayoutParams
            val playMediaLayoutParams = playMediaButton.layoutParams as ConstraintLayout.LayoutParams
            playMediaLayoutParams.width = adapter.dp64
            playMediaButton.layoutParams = playMediaLayoutParams
            val translateLayoutParams = translateButton.layoutParams as ConstraintLayout.LayoutParams
            translateLayoutParams.width = adapter.dp64
            translateButton.layoutParams = translateLayoutParams
        } else {
            val partnerImageLayoutParams = partnerImageContainer.layoutParams as ConstraintLayout.LayoutParams
            partnerImageLayoutParams.width = 0
            partnerImageContainer.layoutParams = partnerImageLayoutParams
            val playMediaLayoutParams = playMediaButton.layoutParams as ConstraintLayout.LayoutParams
            playMediaLayoutParams.width = 0
            playMediaButton.layoutParams = playMediaLayoutParams
            val translateLayoutParams = translateButton.layoutParams as ConstraintLayout.LayoutParams
            translateLayoutParams.width = 0
            translateButton.layoutParams = translateLayoutParams
        }
        // A recycled holder drops any pending autoplay and starts from the stopped play state.
        mainHandler.removeCallbacksAndMessages(null)
        isTextToSpeechPlaying = false
        playMediaImage.visibility = View.VISIBLE
        playMediaAnimation.visibility = View.GONE
        playMediaAnimation.pauseAnimation()
        playMediaAnimation.progress = 0f
        // Autoplay shows the animation view at once but leaves it paused. After 500 ms the holder
        // reports to the adapter and then starts speech, and bindingAdapterPosition is read when
        // the runnable runs.
        this.item?.let {
            if (it.autoplay) {
                playMediaImage.visibility = View.GONE
                playMediaAnimation.visibility = View.VISIBLE
                mainHandler.postDelayed({
                    adapter.onMessagePlaybackCompleted(bindingAdapterPosition)
                    playTextToSpeech()
                }, 500)
            }
        }
    }
    /**
     * The adapter passes the position that should keep playing. For example, with excludingIndex
     * 3, the holder at position 3 continues and all others stop.
     */
    override fun stopPlaying(excludingIndex: Int) {
        if (excludingIndex != bindingAdapterPosition) {
            stopTextToSpeech()
        }
    }
    /**
     * Alpha is 0.5 when enabled and 0.25 when disabled. Autoplay items, and an unbound holder
     * where item?.autoplay is null, keep their current alpha.
     */
    override fun setEnabledState(enabled: Boolean) {
        if (item?.autoplay == false) {
            playMediaButton.alpha = if (enabled) 0.5f else 0.25f
            translateButton.alpha = if (enabled) 0.5f else 0.25f
        }
    }
    /**
     * A user-initiated stop reports completion to the adapter just as onDone does.
     */
    private fun toggleTextToSpeech() {
        if (isTextToSpeechPlaying) {
            stopTextToSpeech()
            adapter.onFreeSpeakingPartnerAudioCompleted()
        } else {
            playTextToSpeech()
        }
    }
    private fun playTextToSpeech() {
        // Does nothing while interactions are disabled or before bind. The adapter is told before
        // the flag is set, and QUEUE_FLUSH discards any utterance still queued on the shared
        // engine.
        if (adapter.interactionsEnabled && item != null) {
            adapter.onAudioPlay(bindingAdapterPosition)
            isTextToSpeechPlaying = true
            updateMediaButtonState()
            adapter.textToSpeech?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) {}
                override fun onDone(utteranceId: String?) {
                    // Update UI on the main thread
                    isTextToSpeechPlaying = false
                    updateMediaButtonState()
                    adapter.onFreeSpeakingPartnerAudioCompleted()
                }
                // Unlike onDone, an error only resets the button and does not report completion to
                // the adapter.
                @Deprecated("Deprecated in Java")
                override fun onError(utteranceId: String?) {
                    // Update UI on the main thread
                    isTextToSpeechPlaying = false
                    updateMediaButtonState()
                }
            })
            adapter.textToSpeech?.speak(item!!.text, TextToSpeech.QUEUE_FLUSH, null, UUID.randomUUID().toString())
        }
    }
    /**
     * The isTextToSpeechPlaying guard keeps stopPlaying broadcasts to idle holders from stopping
     * the shared engine.
     */
    private fun stopTextToSpeech() {
        if (isTextToSpeechPlaying) {
            isTextToSpeechPlaying = false
            updateMediaButtonState()
            adapter.textToSpeech?.stop()
        }
    }
    /**
     * The flag is read when the posted runnable executes, not when it is posted, so the last state
     * wins.
     */
    private fun updateMediaButtonState() {
        mainHandler.post {
            if (isTextToSpeechPlaying) {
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
     * Shows the wave instead of the text when showAudioOnly is set, and the text in every other
     * case, including before bind.
     */
    override fun updateShowAudioOnlyState() {
        if (item != null && item!!.showAudioOnly) {
            messageTextView.visibility = View.GONE
            messageWaveView.visibility = View.VISIBLE
        } else {
            messageTextView.visibility = View.VISIBLE
            messageWaveView.visibility = View.GONE
        }
    }

}

/*
 * Binds a fixed list of phrase items to cards, one card per item. Each card shows either a cover
 * image or a pronunciation progress bar, depending on whether the item already has a processed
 * result. Callbacks are registered once on the adapter and forwarded from every card's views.
 * Holders also expose their views and small update methods, so outside code can change a visible
 * card without rebinding. Recycling a card releases its native-speaker player.
 */
package com.alralia.alralia.modules.pronunciation.adapters

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.components.NativeSpeakerPlayer
import com.alralia.alralia.components.PronunciationProgress
import com.alralia.alralia.components.PronunciationTranscriptionView
import com.alralia.alralia.components.WordClickableTextView
import com.alralia.alralia.extensions.cleaned
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.extensions.setText
import com.alralia.alralia.modules.pronunciation.model.PronunciationPhraseItem
import com.alralia.alralia.networking.DownloadImageTask
import com.alralia.alralia.networking.model.practice.WordIndex
import com.alralia.alralia.services.pronunciation.model.ProcessedPronunciationResult

import kotlin.math.roundToInt

/**
 * The list and the translations flag are fixed at construction; nothing here changes the list, so
 * item count and positions stay stable.
 */
class PronunciationPhrasesAdapter(
    private val phrases: List<PronunciationPhraseItem>,
    private val translationsEnabled: Boolean,
) :
    RecyclerView.Adapter<PronunciationPhrasesAdapter.ViewHolder>() {

    /**
     * The holders read these fields when an event fires, not when the holder is built, so a setter
     * called after cards exist still takes effect; a null callback means the event is ignored.
     */
    private var onFavoritesClicked: (() -> Unit)? = null
    private var onNativeSpeakerNormal: (() -> Unit)? = null
    private var onNativeSpeakerSlow: (() -> Unit)? = null
    private var onTranslationViewed: (() -> Unit)? = null
    private var onWordClicked: ((String) -> Unit)? = null

    fun setOnFavoritesClicked(listener: () -> Unit) {
        onFavoritesClicked = listener
    }
    fun setOnNativeSpeakerNormal(listener: () -> Unit) {
        onNativeSpeakerNormal = listener
    }
    fun setOnNativeSpeakerSlow(listener: () -> Unit) {
        onNativeSpeakerSlow = listener
    }
    fun setOnTranslationViewed(listener: () -> Unit) {
        onTranslationViewed = listener
    }

    fun setOnWordClicked(listener: (String) -> Unit) {
        onWordClicked = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the card itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.pronunciation_phrase_card, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(phrases[position])
    }

    override fun getItemCount(): Int = phrases.size

    /**
     * Frees the card's player before the holder is reused, so a recycled card does not keep the
     * previous phrase's audio resources.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        holder.releaseResources()
    }

    /**
     * Declared inner so its listeners can reach the adapter's callback fields.
     */
    inner class ViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {

        private val videoTexture: TextureView = rootView.findViewById(R.id.videoTexture)
        private val imageView: ImageView = rootView.findViewById(R.id.imageView)
        private val pronunciationProgress: PronunciationProgress =
            rootView.findViewById(R.id.pronunciationProgress)
        private val translateButton: ImageButton = rootView.findViewById(R.id.translateButton)
        private val favoritesButton: ImageButton = rootView.findViewById(R.id.favoritesButton)
        private val nativeSpeakerPlayer: NativeSpeakerPlayer =
            rootView.findViewById(R.id.pronunciationPlayer)
        private val phraseText: WordClickableTextView = rootView.findViewById(R.id.phaseText)
        private val phraseTranscription: PronunciationTranscriptionView =
            rootView.findViewById(R.id.phaseTranscription)

        /**
         * Listeners are set once per holder rather than in bind, because the forwarded callbacks
         * take no phrase argument.
         */
        init {
            favoritesButton.setOnClickListener {
                onFavoritesClicked?.invoke()
            }

            // The second value from the word listener is dropped; only the tapped word text is
            // forwarded.
            phraseText.setWordClickListener { word, _ ->
                onWordClicked?.invoke(word)
            }

            // Only the normal-speed and slow playback states are forwarded; every other player
            // state is ignored.
            nativeSpeakerPlayer.setOnPlayerStateChanged { state ->
                when (state) {
                    NativeSpeakerPlayer.PlayerState.PLAYING_NORMALLY -> {
                        onNativeSpeakerNormal?.invoke()
                    }

                    NativeSpeakerPlayer.PlayerState.PLAYING_SLOWLY -> {
                        onNativeSpeakerSlow?.invoke()
                    }

                    else -> {}
                }
            }
        }

        fun releaseResources() {
            nativeSpeakerPlayer.releaseResources()
        }

        /**
         * With no result, the progress is reset to 0 and hidden, the cleaned transcription is
         * shown and the cover image is loaded. With a result, the rounded score is shown with
         * duration 0 (for example, 72.6 becomes 73) and the transcription is formatted from the
         * result.
         */
        fun bind(phrase: PronunciationPhraseItem) {
            if (phrase.processedResult == null) {
                pronunciationProgress.setDuration(0)
                pronunciationProgress.setProgress(0)

                pronunciationProgress.visibility = View.INVISIBLE
                phraseTranscription.setText(phrase.model.transcription.cleaned)
                showStaticImage(phrase.model.coverImage)
            } else {
                showPronunciationProgress(phrase.processedResult!!.score.roundToInt(), 0)
                phraseTranscription.setPronunciationResult(phrase.processedResult!!)
            }

            // Player data is set only when the phrase has audio.
            phrase.model.audio?.let {
                nativeSpeakerPlayer.setData(it)
            }

            phraseText.setText(phrase.model.text)
            // GONE rather than INVISIBLE, so the hidden button takes no space.
            translateButton.visibility = if (!translationsEnabled) View.GONE else View.VISIBLE
            // The translation replaces the phrase text only while the button is held down
            translateButton.setOnTouchListener { view, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        view.performHapticFeedback()
                        onTranslationViewed?.invoke()
                        phraseText.setText(phrase.model.translation)
                        // Disabling the text view blocks word taps on the translation while it is
                        // shown.
                        phraseText.isEnabled = false
                    }

                    // On release or cancel, the original phrase comes back and word taps are
                    // enabled again.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        view.performHapticFeedback()
                        phraseText.setText(phrase.model.text)
                        phraseText.isEnabled = true
                    }
                }
                // The event is passed on to the button's own handling, and that result is returned
                // as the consumed flag, so the button keeps its normal pressed behaviour.
                view.onTouchEvent(event)
            }
        }

        /**
         * These give outside code direct access to the card's views, for example a surface for
         * video playback.
         */
        fun getVideoTexture(): TextureView = videoTexture
        fun getTranscriptionView(): PronunciationTranscriptionView = phraseTranscription
        fun getFavoritesButton(): ImageButton = favoritesButton
        fun getTranslateButton(): ImageButton = translateButton

        /**
         * Hides both the image and the video surface before showing the progress bar, so only the
         * progress is visible.
         */
        fun showPronunciationProgress(progress: Int, duration: Int) {
            imageView.visibility = View.INVISIBLE
            videoTexture.visibility = View.INVISIBLE

            pronunciationProgress.visibility = View.VISIBLE
            pronunciationProgress.setDuration(duration)
            pronunciationProgress.setProgress(progress)
        }

        private fun showStaticImage(imageUrl: String?) {
            imageView.visibility = View.VISIBLE
            // The image loads asynchronously into imageView, and a null URL is passed through
            // unchanged.
            DownloadImageTask(imageView).execute(imageUrl)
        }

        fun stopAudioPlayer() {
            nativeSpeakerPlayer.stop()
        }

        fun setTranscriptionResult(recognitionResult: ProcessedPronunciationResult) {
            phraseTranscription.setPronunciationResult(recognitionResult)
        }

        fun setRecognitionPhrase(phrase: String, indices: List<WordIndex>) {
            // Applies colouring to the words at the given indices, using text_label01 as the base
            // colour.
            phraseText.setText(phrase, indices, R.color.text_label01)
        }

        fun clearRecognitionPhraseFormatting() {
            // Converting the text to a plain String drops the spans added by setRecognitionPhrase,
            // and the colour is then reset to text_label01.
            phraseText.setText(phraseText.text.toString())
            phraseText.setTextColor(ContextCompat.getColor(itemView.context, R.color.text_label01))
        }

        fun clearTranscriptionFormatting() {
            phraseTranscription.clearFormatting()
        }

        /**
         * Turns the player and word taps on or off together.
         */
        fun setPronunciationCardSoundsEnabled(value: Boolean) {
            nativeSpeakerPlayer.isEnabled = value
            phraseText.isEnabled = value
        }
    }
}

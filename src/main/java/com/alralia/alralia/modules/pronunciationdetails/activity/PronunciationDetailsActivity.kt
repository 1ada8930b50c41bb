/*
 * Builds a screen that walks through the words of a phrase and the transcription symbols of the
 * current word, and acts as the view for an interactor and router wired in by
 * PronunciationDetailsConfigurator. User actions (pager swipes, word taps, symbol scrolling, play
 * and stop buttons) go straight to the interactor, which then calls back through the display
 * methods to update pager position, progress, button states and media. The class holds a
 * text-to-speech engine for whole words and two ExoPlayer instances, one for symbol audio and one
 * for a silent looping video preview. Views and players are created once in onCreate, and
 * onDestroy stops and releases the engine and both players.
 */
package com.alralia.alralia.modules.pronunciationdetails.activity

import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.TextureView
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2

import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.SegmentedProgressBar
import com.alralia.alralia.components.SliderLayoutManager
import com.alralia.alralia.components.WordClickableTextView
import com.alralia.alralia.extensions.screenSize
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.pronunciationdetails.PronunciationDetailsConfigurator
import com.alralia.alralia.modules.pronunciationdetails.adapters.PronunciationSymbolsAdapter
import com.alralia.alralia.modules.pronunciationdetails.adapters.PronunciationWordsAdapter
import com.alralia.alralia.modules.pronunciationdetails.interactor.PronunciationDetailsInteractorInput
import com.alralia.alralia.modules.pronunciationdetails.model.PronunciationDetailsItem
import com.alralia.alralia.modules.pronunciationdetails.model.TranscriptionElementItem
import com.alralia.alralia.modules.pronunciationdetails.router.PronunciationDetailsRouterInput
import com.alralia.alralia.networking.DownloadImageTask

import java.util.Locale
import java.util.UUID

import kotlin.math.abs

/**
 * Its display methods touch views, so they should be called on the main thread; only the
 * text-to-speech callbacks hop there themselves through mainHandler.
 */
class PronunciationDetailsActivity : LocalizedActivity(), PronunciationDetailsActivityInput {

    /**
     * Set by configure rather than a constructor, so any use before
     * PronunciationDetailsConfigurator.configure runs throws an uninitialized-property error.
     */
    private lateinit var interactor: PronunciationDetailsInteractorInput
    private lateinit var router: PronunciationDetailsRouterInput

    private lateinit var loader: View
    private lateinit var phraseTextView: WordClickableTextView
    private lateinit var wordsPager: ViewPager2
    private lateinit var prevWordButton: View
    private lateinit var nextWordButton: View
    private lateinit var symbolsRecyclerView: RecyclerView
    private lateinit var nextButton: ImageButton
    private lateinit var segmentedProgressBar: SegmentedProgressBar
    private lateinit var symbolSoundButtonPlay: ImageButton
    private lateinit var symbolSoundButtonStop: ImageButton
    private lateinit var symbolWatchButtonContainer: View
    private lateinit var symbolWatchButtonCover: ImageView
    private lateinit var symbolWatchTextureView: TextureView

    private lateinit var symbolsAdapter: PronunciationSymbolsAdapter
    private lateinit var wordsAdapter: PronunciationWordsAdapter

    /**
     * Posts work to the main thread from text-to-speech progress callbacks, which the platform may
     * deliver on another thread.
     */
    private var mainHandler = Handler(Looper.getMainLooper())
    private var textToSpeech: TextToSpeech? = null
    private var symbolAudioPlayer: ExoPlayer? = null
    private var symbolWatchCoverPlayer: ExoPlayer? = null

    /**
     * The order matters: configure must supply the interactor before configureView registers
     * listeners that call it, and views must exist before interactor.initialize starts sending
     * display calls.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pronunciation_details)
        PronunciationDetailsConfigurator.configure(this)
        configureView()
        interactor.initialize()
    }

    fun configure(interactor: PronunciationDetailsInteractorInput,
                  router: PronunciationDetailsRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    /**
     * Creates every view binding, listener and player once; all later display calls assume these
     * lateinit fields are set.
     */
    private fun configureView() {
        // The language is set only when initialization does not report ERROR; otherwise the engine
        // keeps its default.
        textToSpeech = TextToSpeech(this) { status ->
            if (status != TextToSpeech.ERROR) textToSpeech?.language = Locale.US
        }
        // Each utterance event is mapped to a play or stop state on the word pages, so the buttons
        // follow real speech state, not just clicks.
        textToSpeech?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) {
                showStopButton()
            }

            override fun onDone(utteranceId: String?) {
                showPlayButton()
            }

            override fun onError(utteranceId: String?) {
                showPlayButton()
            }

            override fun onStop(utteranceId: String?, interrupted: Boolean) {
                super.onStop(utteranceId, interrupted)
                showPlayButton()
            }
        })

        findViewById<ImageButton>(R.id.closeButton).setOnClickListener { interactor.close() }

        loader = findViewById(R.id.loader)

        phraseTextView = findViewById(R.id.phraseTextView)
        phraseTextView.setWordClickListener { _, wordIndex ->
            interactor.setCurrentWordByTextClick(wordIndex)
        }

        // The pager's first child is its internal RecyclerView; turning off overscroll removes the
        // edge glow at the first and last word.
        wordsPager = findViewById<ViewPager2>(R.id.wordsPager).also {
            (it.getChildAt(0) as RecyclerView).overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        }
        val compositeTransformer = CompositePageTransformer()
        // Converts 16dp to pixels with the system density, so at density 2.0 the gap between pages
        // is 32 px.
        compositeTransformer.addTransformer(
            MarginPageTransformer((16 * Resources.getSystem().displayMetrics.density).toInt()))
        // Fades neighbouring pages by distance from the centre: position 0 gives alpha 1.0, 0.5
        // gives 0.65, and 1 or more is capped at 0.3.
        compositeTransformer.addTransformer { page, position ->
            page.alpha = 1.0f - 0.7f * abs(position).coerceAtMost(1f)
        }
        wordsPager.setPageTransformer(compositeTransformer)
        // Stops symbol audio and any word sound before the interactor moves to the new index, so
        // sound from the old page does not keep playing.
        wordsPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                interactor.stopSymbolAudio()
                interactor.stopCurrentWordSound()
                interactor.setCurrentWordIndex(position)
            }
        })

        prevWordButton = findViewById<View>(R.id.prevWordButton).also {
            // ViewPager2 clamps currentItem to the adapter range, so stepping past the first or
            // last page has no effect.
            it.setOnClickListener { wordsPager.currentItem-- }
        }
        nextWordButton = findViewById<View>(R.id.nextWordButton).also {
            it.setOnClickListener { wordsPager.currentItem++ }
        }

        symbolsRecyclerView = findViewById<RecyclerView>(R.id.symbolsRecyclerView).also {
            // Half the screen width minus 36dp on each side lets the first and last symbols scroll
            // toward the middle; on a 1080px screen at density 3 this is 540 - 108 = 432 px.
            val sidePadding = (screenSize.width / 2) - UIHelper.dip2px(this, 36f)
            it.setPadding(sidePadding, 0, sidePadding, 0)

            // The layout manager reports a new index when the centred symbol changes; each change
            // gives haptic feedback, stops symbol audio and updates the interactor's symbol index.
            it.layoutManager = SliderLayoutManager(this) { newIndex ->
                symbolsRecyclerView.performHapticFeedback()
                interactor.stopSymbolAudio()
                interactor.setCurrentSymbolIndex(newIndex)
            }
        }
        // A tapped symbol only scrolls the list; the index change then arrives through the layout
        // manager callback above.
        symbolsAdapter = PronunciationSymbolsAdapter { index ->
            symbolsRecyclerView.smoothScrollToPosition(index)
        }
        symbolsRecyclerView.adapter = symbolsAdapter
        // An empty list is set so the list has data before the interactor sends symbols.
        symbolsAdapter.setData(arrayListOf())

        segmentedProgressBar = findViewById(R.id.segmentedProgressBar)

        nextButton = findViewById<ImageButton>(R.id.nextButton).also {
            it.setOnClickListener { interactor.requestNextWord() }
        }

        symbolSoundButtonPlay = findViewById<ImageButton>(R.id.symbolSoundButtonPlay).also {
            it.setOnClickListener { interactor.playSymbolAudio() }
        }
        symbolSoundButtonStop = findViewById<ImageButton>(R.id.symbolSoundButtonStop).also {
            it.setOnClickListener { interactor.stopSymbolAudio() }
        }
        // When a clip plays to its end, the button flips back to play; a stop that leaves playback
        // unfinished does not raise STATE_ENDED here.
        symbolAudioPlayer = ExoPlayer.Builder(this).build().also {
            it.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    if (playbackState == Player.STATE_ENDED) {
                        displaySymbolSoundButtonPlay()
                    }
                }
            })
        }

        symbolWatchButtonContainer = findViewById<View>(R.id.symbolWatchButtonContainer).also {
            it.setOnClickListener { interactor.openSymbolWatchVideo() }
        }
        symbolWatchButtonCover = findViewById(R.id.symbolWatchButtonCover)
        symbolWatchTextureView = findViewById(R.id.symbolWatchTextureView)
        // Muted, looping preview rendered into the texture view under the watch button.
        symbolWatchCoverPlayer = ExoPlayer.Builder(this).build().also {
            it.setVideoTextureView(symbolWatchTextureView)
            it.repeatMode = Player.REPEAT_MODE_ONE
            it.volume = 0f
            it.addListener(object : Player.Listener {
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    if (isPlaying) {
                        // The static cover image stays visible until the video actually plays, so
                        // there is no blank frame while it buffers.
                        symbolWatchButtonCover.visibility = View.GONE
                    }
                }
            })
        }
    }

    /**
     * Every page is reset, not only the current one, because a stop or error may belong to an
     * utterance that started on another page.
     */
    private fun showPlayButton() {
        mainHandler.post {
            for (i in 0 until wordsAdapter.itemCount) {
                getWordViewHolder(i)?.showPlayButton()
            }
        }
    }

    private fun showStopButton() {
        mainHandler.post {
            getWordViewHolder(wordsPager.currentItem)?.showStopButton()
        }
    }

    /**
     * Looks up the holder inside ViewPager2's internal RecyclerView; this returns null for a
     * position with no bound view, and callers skip the update then.
     */
    private fun getWordViewHolder(position: Int): PronunciationWordsAdapter.ViewHolder? {
        val holder = (wordsPager[0] as RecyclerView)
            .findViewHolderForAdapterPosition(position)
        return (holder as? PronunciationWordsAdapter.ViewHolder)
    }

    /**
     * Each engine or player is set to null after release, so later safe calls on it do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        interactor.stopSymbolAudio()
        textToSpeech?.stop()
        textToSpeech?.shutdown()
        textToSpeech = null
        symbolAudioPlayer?.stop()
        symbolAudioPlayer?.release()
        symbolAudioPlayer = null
        symbolWatchCoverPlayer?.stop()
        symbolWatchCoverPlayer?.release()
        symbolWatchCoverPlayer = null
    }

    override fun close() {
        router.close()
    }

    override fun displayScrollProgress(progress: Int) {
        segmentedProgressBar.performHapticFeedback()
        segmentedProgressBar.setProgress(progress)
    }

    override fun displayNextWord() {
        wordsPager.currentItem++
    }

    override fun displayWordByIndex(index: Int) {
        wordsPager.currentItem = index
    }

    override fun displayNextButtonHighlight(highlighted: Boolean) {
        nextButton.setColorFilter(if (highlighted) getColor(R.color.interface_int01)
            else getColor(R.color.bg_ui01))
    }

    /**
     * QUEUE_FLUSH drops any utterance in progress, and a random id is given for each call so the
     * progress listener gets events for it.
     */
    override fun textToSpeech(word: String) {
        textToSpeech?.speak(word, TextToSpeech.QUEUE_FLUSH, null, UUID.randomUUID().toString())
    }

    override fun stopTextToSpeech() {
        textToSpeech?.stop()
    }

    override fun displayPhraseText(phraseText: String) {
        phraseTextView.text = phraseText
    }

    /**
     * The offscreen limit equals the word count so every page stays bound, which lets
     * getWordViewHolder find a holder for any position.
     */
    override fun displayWords(words: List<PronunciationDetailsItem>) {
        wordsPager.offscreenPageLimit = words.size
        wordsAdapter = PronunciationWordsAdapter(
            items = words,
            onPlayClicked = { interactor.playCurrentWordSound() },
            onStopClicked = { interactor.stopCurrentWordSound() },
            onAddClicked = { interactor.addToFavorites() },
            onRemoveClicked = { interactor.removeFromFavorites() }
        )
        wordsPager.adapter = wordsAdapter
        // The progress bar gets one segment per word, matching the pager pages.
        segmentedProgressBar.initialize(words.size)
    }

    /**
     * The span is built on a fresh copy of the plain text, so the previous highlight is dropped;
     * end is exclusive, so for "good morning" start 5 and end 12 colour "morning".
     */
    override fun displayPhraseTextSelectedWord(startIndex: Int, endIndex: Int) {
        val spannable = SpannableString(phraseTextView.text.toString())
        val lightPurpleColor = ContextCompat.getColor(this, R.color.text_label01)
        spannable.setSpan(
            ForegroundColorSpan(lightPurpleColor),
            startIndex,
            endIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        phraseTextView.setText(spannable, TextView.BufferType.SPANNABLE)
    }

    /**
     * A new symbol list always starts at index 0; the scroll is posted so it runs after the
     * adapter change has been laid out.
     */
    override fun displaySymbols(symbols: List<TranscriptionElementItem>) {
        symbolsAdapter.setData(ArrayList(symbols))
        interactor.stopSymbolAudio()
        interactor.setCurrentSymbolIndex(0)
        symbolsRecyclerView.post { symbolsRecyclerView.smoothScrollToPosition(0) }
    }

    override fun displaySymbolSoundButtonPlay() {
        symbolSoundButtonPlay.visibility = View.VISIBLE
        symbolSoundButtonStop.visibility = View.GONE
    }

    override fun displaySymbolSoundButtonStop() {
        symbolSoundButtonStop.visibility = View.VISIBLE
        symbolSoundButtonPlay.visibility = View.GONE
    }

    /**
     * The player's current item is replaced on each call, so a new request cuts off the previous
     * clip.
     */
    override fun displaySymbolAudioPlay(audio: String) {
        val mediaItem = MediaItem.fromUri(Uri.parse(audio))
        symbolAudioPlayer?.setMediaItem(mediaItem)
        symbolAudioPlayer?.prepare()
        symbolAudioPlayer?.play()
    }

    override fun displaySymbolAudioStop() {
        symbolAudioPlayer?.stop()
    }

    /**
     * The container is shown only once the downloader's completion callback runs; with an empty
     * videoCover only the still image appears.
     */
    override fun displaySymbolWatchButton(imageCover: String, videoCover: String) {
        symbolWatchButtonCover.visibility = View.VISIBLE
        DownloadImageTask(symbolWatchButtonCover).execute(imageCover, false) {
            symbolWatchButtonContainer.visibility = View.VISIBLE
        }
        if (videoCover.isNotEmpty()) {
            val mediaItem = MediaItem.fromUri(Uri.parse(videoCover))
            symbolWatchCoverPlayer?.setMediaItem(mediaItem)
            symbolWatchCoverPlayer?.prepare()
            symbolWatchCoverPlayer?.play()
        }
    }

    /**
     * INVISIBLE keeps the container's layout space; clearing the image stops an old cover from
     * flashing when a new one loads.
     */
    override fun hideSymbolWatchButton() {
        symbolWatchButtonContainer.visibility = View.INVISIBLE
        symbolWatchButtonCover.setImageResource(R.color.transparent)
        symbolWatchCoverPlayer?.stop()
    }

    override fun displaySymbolWatchVideo(watchVideoId: Int) {
        router.openSymbolWatchVideo(watchVideoId)
    }

    override fun displayLoaderState(visible: Boolean) {
        loader.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * If the page for position has no bound holder, the favourites state is not shown.
     */
    override fun displayFavoritesButton(position: Int, isAdded: Boolean) {
        getWordViewHolder(position)?.updateFavoritesButton(isAdded)
    }

    /**
     * Shared string keys; nothing in this class reads them.
     */
    companion object {
        const val PHRASE_ID_EXTRA = "PHRASE_ID_EXTRA"
        const val SENSITIVITY_EXTRA = "SENSITIVITY_EXTRA"
        const val TRANSCRIPTION_EXTRA = "TRANSCRIPTION_EXTRA"
        const val TRANSCRIPTION_ELEMENTS_EXTRA = "TRANSCRIPTION_ELEMENTS_EXTRA"
        const val PHRASE_TEXT_EXTRA = "PHRASE_TEXT_EXTRA"
        const val PRONUNCIATION_RESULTS_EXTRA = "PRONUNCIATION_RESULTS_EXTRA"
    }
}

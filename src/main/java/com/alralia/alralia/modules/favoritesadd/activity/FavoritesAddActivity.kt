/*
 * Screen for adding a phrase, or single words from it, to favorites. It acts as a passive view:
 * taps, tab changes, page swipes and speech completion are forwarded to the interactor, and the
 * interactor answers through the display* methods. onCreate must set the layout, then get the
 * interactor and router through configure, then wire the views, and only then call
 * interactor.initialize, because every listener reads the lateinit interactor. One TextToSpeech
 * engine serves both the phrase card and the word cards. Word cards are reached through the
 * RecyclerView that ViewPager2 holds internally.
 */
package com.alralia.alralia.modules.favoritesadd.activity

import android.content.res.Resources
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.tabs.TabLayout
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.WordClickableTextView
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.listeners.TouchClickListener
import com.alralia.alralia.modules.favoritesadd.FavoritesAddConfigurator
import com.alralia.alralia.modules.favoritesadd.adapters.FavoritesAddWordsAdapter
import com.alralia.alralia.modules.favoritesadd.interactor.FavoritesAddInteractorInput
import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordItem
import com.alralia.alralia.modules.favoritesadd.model.SelectableWordItem
import com.alralia.alralia.modules.favoritesadd.router.FavoritesAddRouterInput
import com.alralia.alralia.modules.favoriteslist.model.FavoritesItemKind
import java.util.Locale
import java.util.UUID

class FavoritesAddActivity : LocalizedActivity(), FavoritesAddActivityInput {

    /**
     * Keys for the intent extras passed to this screen.
     */
    companion object {
        const val PHRASE_ID_EXTRA = "PHRASE_ID_EXTRA"
        const val PHRASE_TEXT_EXTRA = "PHRASE_TEXT_EXTRA"
        const val PHRASE_TRANSLATION_EXTRA = "PHRASE_TRANSLATION_EXTRA"
        const val WORDS_ADDED_SOURCE_EXTRA = "WORDS_ADDED_SOURCE_EXTRA"
        const val TOPIC_ID_EXTRA = "TOPIC_ID_EXTRA"
        const val EPISODE_ID_EXTRA = "EPISODE_ID_EXTRA"
        const val PACK_ID_EXTRA = "PACK_ID_EXTRA"
        const val TIP_ID_EXTRA = "TIP_ID_EXTRA"
        const val COURSE_NAME_EXTRA = "COURSE_NAME_EXTRA"
        const val SPEAKER_NAME_EXTRA = "SPEAKER_NAME_EXTRA"
        const val ENGLISH_LEVEL_EXTRA = "ENGLISH_LEVEL_EXTRA"
    }

    /**
     * Both are lateinit, so reading either before configure runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interactor: FavoritesAddInteractorInput
    private lateinit var router: FavoritesAddRouterInput

    private lateinit var headerTabs: TabLayout
    private lateinit var addPhraseCard: View
    private lateinit var addPhraseAnimation: LottieAnimationView
    private lateinit var addPhraseButtonPlay: View
    private lateinit var addPhraseButtonStop: View
    private lateinit var addButton: View
    private lateinit var removeButton: View
    private lateinit var phraseTextView: WordClickableTextView
    private lateinit var addWordsContainer: View
    private lateinit var addPhraseWordTextView: TextView
    private lateinit var addPhraseTranslationTextView: TextView
    private lateinit var loader: LinearLayout
    private lateinit var wordsPager: ViewPager2
    private lateinit var prevWordButton: View
    private lateinit var nextWordButton: View
    /**
     * Created in configureView and shut down and nulled in onDestroy, so every later call through
     * ?. does nothing.
     */
    private var textToSpeech: TextToSpeech? = null
    /**
     * Replaced on each displayWords call and null until the first one, so displayPlayButtons skips
     * the word cards while it is null.
     */
    private var wordsAdapter: FavoritesAddWordsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorites_add)
        FavoritesAddConfigurator.configure(this)
        configureView()
        // interactor is read here, so configure must already have run by this point.
        interactor.initialize()
    }

    fun configure(interactor: FavoritesAddInteractorInput, router: FavoritesAddRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        // The init callback sets US English only when the engine does not report ERROR; on failure
        // the language is left as it was.
        textToSpeech = TextToSpeech(this) {
            if (it != TextToSpeech.ERROR) {
                textToSpeech?.language = Locale.US
            }
        }
        // onDone and onError both end in requestSpeechFinished, so the interactor learns that
        // playback ended whether it succeeded or failed.
        textToSpeech?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) {

            }

            override fun onDone(utteranceId: String?) {
                textToSpeechFinished()
            }

            override fun onError(utteranceId: String?) {
                textToSpeechFinished()
            }

        })

        findViewById<ImageButton>(R.id.closeButton).setOnClickListener {
            interactor.close()
        }
        loader = findViewById(R.id.loader)

        headerTabs = findViewById(R.id.headerTabs)
        headerTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            // The selected tab is compared with the tab objects at index 0 and 1, which map to
            // PHRASE and WORD; any other tab is ignored.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab) {
                    headerTabs.getTabAt(0) -> {
                        interactor.requestItemsKind(FavoritesItemKind.PHRASE)
                    }
                    headerTabs.getTabAt(1) -> {
                        interactor.requestItemsKind(FavoritesItemKind.WORD)
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })

        addPhraseCard = findViewById(R.id.addPhraseCard)
        addPhraseAnimation = findViewById(R.id.bookmarkAnimation)
        // The Lottie animation is loaded by asset file name.
        addPhraseAnimation.setAnimation("AnimationBookmark.json")
        addPhraseButtonPlay = findViewById(R.id.buttonPlay)
        addPhraseButtonPlay.setOnClickListener {
            interactor.requestPlay()
        }
        addPhraseButtonStop = findViewById(R.id.buttonStop)
        addPhraseButtonStop.setOnClickListener {
            interactor.requestStop()
        }
        addPhraseWordTextView = findViewById(R.id.wordTextView)
        addPhraseTranslationTextView = findViewById(R.id.translationTextView)
        addButton = findViewById(R.id.addButton)
        addButton.setOnClickListener {
            // The button is disabled before the request so repeated taps cannot send duplicate
            // adds; displayAddRemoveButtons enables it again.
            addButton.isEnabled = false
            interactor.requestAdd()
        }
        removeButton = findViewById(R.id.removeButton)
        removeButton.setOnClickListener {
            removeButton.isEnabled = false
            interactor.requestRemove()
        }
        addWordsContainer = findViewById(R.id.addWordsContainer)
        phraseTextView = findViewById(R.id.phraseTextView)
        // The text view reports the tapped word's position in the text, and the interactor works
        // out which word that is.
        phraseTextView.setWordClickListener { _, position ->
            interactor.setCurrentWordByTextClick(position)
        }

        // Child 0 of ViewPager2 is its internal RecyclerView; getWordViewHolder relies on the same
        // structure.
        wordsPager = findViewById(R.id.wordsPager)
        (wordsPager[0] as RecyclerView).overScrollMode = View.OVER_SCROLL_NEVER

        val pageTransformer = CompositePageTransformer()
        // A 16dp gap turned into pixels with the system density, for example density 2.625 gives
        // (16 * 2.625).toInt() = 42 px.
        pageTransformer.addTransformer(MarginPageTransformer((16 * Resources.getSystem().displayMetrics.density).toInt()))
        // Fades pages by their distance from the centre: position 0 gives alpha 1, ±0.5 gives
        // 0.65, and anything at 1 or beyond is clamped to 0.3.
        pageTransformer.addTransformer { page, position ->
            val r: Float = Math.min(1f, Math.abs(position))
            page.alpha = 1 - r * 0.7f
        }
        wordsPager.setPageTransformer(pageTransformer)
        // On each settled page the interactor gets the new index, the pager gives haptic feedback,
        // and the arrows are shown or hidden. With 3 items, position 0 hides prev and position 2
        // hides next; with 1 item both are hidden. With no adapter, itemCount 0 makes the last
        // index -1.
        wordsPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                interactor.setCurrentWordIndex(position)
                wordsPager.performHapticFeedback()
                if (position == 0) {
                    prevWordButton.visibility = View.INVISIBLE
                } else {
                    prevWordButton.visibility = View.VISIBLE
                }
                if (position == ((wordsPager.adapter?.itemCount ?: 0) - 1)) {
                    nextWordButton.visibility = View.INVISIBLE
                } else {
                    nextWordButton.visibility = View.VISIBLE
                }
            }
        })

        prevWordButton = findViewById(R.id.prevWordButton)
        // Touches on the arrow are also sent to the pager so a drag there still swipes, while a
        // click moves back one page.
        prevWordButton.setOnTouchListener(
                TouchClickListener(
                        context = this,
                        onTouch = {
                            wordsPager.dispatchTouchEvent(it)
                        },
                        onClick = {
                            wordsPager.currentItem = (wordsPager.currentItem - 1)
                        }
                )
        )

        // Same as the previous arrow, but a click moves forward one page; on the last page this
        // arrow is hidden by onPageSelected.
        nextWordButton = findViewById(R.id.nextWordButton)
        nextWordButton.setOnTouchListener(
                TouchClickListener(
                        context = this,
                        onTouch = {
                            wordsPager.dispatchTouchEvent(it)
                        },
                        onClick = {
                            wordsPager.currentItem = (wordsPager.currentItem + 1)
                        }
                )
        )
    }

    private fun textToSpeechFinished() {
        interactor.requestSpeechFinished()
    }

    override fun close() {
        router.close()
    }

    override fun displayLoaderState(visible: Boolean) {
        // GONE, not INVISIBLE, so the hidden loader takes no layout space.
        loader.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun displayPlay(text: String) {
        // QUEUE_FLUSH cuts off whatever is speaking or queued. A fresh utterance id is passed so
        // the progress listener gets callbacks for this utterance.
        textToSpeech?.speak(text, TextToSpeech.QUEUE_FLUSH, null, UUID.randomUUID().toString())
    }

    override fun displayStop() {
        textToSpeech?.stop()
    }

    /**
     * An added phrase gets the yellow border and plays the bookmark animation; otherwise the
     * default background returns and the animation is cancelled and hidden. The translation text
     * is cleared whenever it is hidden.
     */
    override fun displayPhraseCard(
            isAdded: Boolean,
            text: String,
            translation: String,
            showTranslation: Boolean
    ) {
        if (isAdded) {
            addPhraseCard.setBackgroundResource(R.drawable.bg_card_yellow_border)
            addPhraseAnimation.visibility = View.VISIBLE
            addPhraseAnimation.playAnimation()
        } else {
            addPhraseCard.setBackgroundResource(R.drawable.bg_pronunciation_card)
            addPhraseAnimation.visibility = View.GONE
            addPhraseAnimation.cancelAnimation()
        }
        addPhraseWordTextView.text = text
        if (showTranslation) {
            addPhraseTranslationTextView.text = translation
            addPhraseTranslationTextView.visibility = View.VISIBLE
        } else {
            addPhraseTranslationTextView.text = ""
            addPhraseTranslationTextView.visibility = View.GONE
        }
    }

    /**
     * Only one of the two buttons is visible at a time, and the visible one is enabled again,
     * which undoes the disabling done in its click handler.
     */
    override fun displayAddRemoveButtons(isAdded: Boolean) {
        if (isAdded) {
            addButton.visibility = View.GONE
            removeButton.visibility = View.VISIBLE
            removeButton.isEnabled = true
        } else {
            removeButton.visibility = View.GONE
            addButton.visibility = View.VISIBLE
            addButton.isEnabled = true
        }
    }

    /**
     * The phrase card and the words container are swapped, so only one mode is ever visible.
     */
    override fun displayPhraseScreen() {
        addPhraseCard.performHapticFeedback()
        addPhraseCard.visibility = View.VISIBLE
        addWordsContainer.visibility = View.GONE
    }

    override fun displayWordsScreen() {
        addWordsContainer.performHapticFeedback()
        addWordsContainer.visibility = View.VISIBLE
        addPhraseCard.visibility = View.GONE
    }

    override fun displayWords(words: List<FavoritesWordItem>, showTranslation: Boolean) {
        // Keeping every page bound lets getWordViewHolder find holders for pages off screen. An
        // empty list is skipped because ViewPager2 rejects 0 as a limit.
        if (words.isNotEmpty()) {
            wordsPager.offscreenPageLimit = words.size
        }
        // A new adapter is built on every call; play and stop on any card go to the same
        // interactor requests as the phrase card.
        wordsAdapter = FavoritesAddWordsAdapter(
                items = words,
                showTranslation = showTranslation,
                onPlayClicked = {
                    interactor.requestPlay()
                },
                onStopClicked = {
                    interactor.requestStop()
                }
        )
        wordsPager.adapter = wordsAdapter
    }

    /**
     * Each selectable word is coloured by its state. For text "cat sat" with an item at 4..7 in
     * state SELECTED, "sat" is drawn in text_label01.
     */
    override fun displayPhraseText(phraseText: String, selectableWordItems: List<SelectableWordItem>) {
        val span = SpannableString(phraseText)

        selectableWordItems.forEach {
            val colorRes = when(it.state) {
                SelectableWordItem.State.DISABLED -> R.color.interface_int04
                SelectableWordItem.State.NORMAL -> R.color.text_label03
                SelectableWordItem.State.SELECTED -> R.color.text_label01
            }
            // Ranges outside the text are skipped. setSpan can still throw, for example when start
            // is greater than end, and the catch keeps one bad item from stopping the others.
            if (it.startIndex >= 0 && it.endIndex <= phraseText.length) {
                try {
                    span.setSpan(
                            ForegroundColorSpan(
                                    ContextCompat.getColor(
                                            this,
                                            colorRes
                                    )
                            ),
                            it.startIndex,
                            it.endIndex,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } catch (e: Exception) {
                }
            }
        }

        // SPANNABLE keeps the colour spans attached inside the TextView.
        phraseTextView.setText(span, TextView.BufferType.SPANNABLE)
    }

    /**
     * When the holder at that position is not bound, the call returns null and nothing changes.
     */
    override fun displayWordCard(position: Int, isAdded: Boolean) {
        getWordViewHolder(position)?.setViewState(isAdded)
    }

    /**
     * Resets the phrase card and every word card that is currently bound to show Play instead of
     * Stop.
     */
    override fun displayPlayButtons() {
        addPhraseButtonPlay.visibility = View.VISIBLE
        addPhraseButtonStop.visibility = View.GONE
        wordsAdapter?.let {
            for (i in 0 until it.itemCount) {
                getWordViewHolder(i)?.showPlayButton()
            }
        }
    }

    override fun displayPhraseStopButton() {
        addPhraseButtonStop.visibility = View.VISIBLE
        addPhraseButtonPlay.visibility = View.GONE
    }

    override fun displayWordStopButton(position: Int) {
        getWordViewHolder(position)?.showStopButton()
    }

    /**
     * setCurrentItem scrolls smoothly, and if the page changes, onPageSelected sends the same
     * index back to the interactor.
     */
    override fun displayWordByIndex(position: Int) {
        wordsPager.setCurrentItem(position)
    }

    /**
     * Returns null when that position has no bound holder or the holder is of another type.
     */
    private fun getWordViewHolder(position: Int): FavoritesAddWordsAdapter.ViewHolder? {
        return (wordsPager[0] as RecyclerView).findViewHolderForAdapterPosition(position) as? FavoritesAddWordsAdapter.ViewHolder
    }

    override fun onDestroy() {
        super.onDestroy()
        // Speech is stopped before shutdown releases the engine, and nulling the field turns later
        // display calls into no-ops.
        textToSpeech?.stop()
        textToSpeech?.shutdown()
        textToSpeech = null
    }

}

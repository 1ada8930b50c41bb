/*
 * Runs a screen that pages through word cards one at a time, letting the user skip or learn each
 * word, play its audio and watch a running count. The activity is a passive view: every tap is
 * forwarded to the interactor, and the interactor drives the screen back through the
 * WordsToLearnActivityInput display methods. onCreate must inflate the layout, let the
 * configurator inject the interactor and router, build the views and only then start the
 * interactor. The outcome goes back to the caller as setResult extras, and one ExoPlayer lives
 * from view setup until onDestroy releases it.
 */
package com.alralia.alralia.modules.wordstolearn.activity

import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.get
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.ModalTextTooltip
import com.alralia.alralia.components.SegmentedProgressBar
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.wordstolearn.WordsToLearnConfigurator
import com.alralia.alralia.modules.wordstolearn.adapters.WordsToLearnItemAdapter
import com.alralia.alralia.modules.wordstolearn.interactor.WordsToLearnInteractorInput
import com.alralia.alralia.modules.wordstolearn.model.WordsToLearnItem
import com.alralia.alralia.modules.wordstolearn.router.WordsToLearnRouterInput
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WordsToLearnActivity : LocalizedActivity(), WordsToLearnActivityInput {

    /**
     * Assigned only through configure; reading either before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interactor: WordsToLearnInteractorInput
    private lateinit var router: WordsToLearnRouterInput

    private lateinit var buttonsContainer: View
    private lateinit var skipButton: View
    private lateinit var learnButton: View
    private lateinit var loader: LinearLayout
    private lateinit var wordsCountContainer: View
    private lateinit var selectedWordsCount: TextView
    private lateinit var totalWordsCount: TextView
    private lateinit var wordsPager: ViewPager2
    private lateinit var noMoreWordsModal: View
    private lateinit var segmentedProgressBar: SegmentedProgressBar

    /**
     * Nullable so onDestroy can drop it; every later use goes through ?. and does nothing once it
     * is null.
     */
    private var wordAudioPlayer: ExoPlayer? = null

    private lateinit var wordsAdapter: WordsToLearnItemAdapter

    /**
     * Extra keys that make up the result contract with the launching screen.
     */
    companion object {
        const val WORDS_TO_LEARN_EXTRA = "WORDS_TO_LEARN_EXTRA"
        const val LAUNCHED_FROM_WIDGET_EXTRA = "LAUNCHED_FROM_WIDGET_EXTRA"
        const val PRACTICE_ALREADY_LEARNED_WORDS_EXTRA = "PRACTICE_ALREADY_LEARNED_WORDS_EXTRA"
        const val JOURNEY_ITEM_ID_EXTRA = "JOURNEY_ITEM_ID_EXTRA"
        const val USE_WORD_FROM_WIDGET_EXTRA = "USE_WORD_FROM_WIDGET_EXTRA"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_words_to_learn)

        // Must run before initialize below, because the interactor and router are lateinit and are
        // filled in through configure.
        WordsToLearnConfigurator.configure(this)

        configureView()

        // Called after configureView because the interactor may at once call display methods that
        // touch the views found there.
        interactor.initialize()
    }

    fun configure(
        interactor: WordsToLearnInteractorInput,
        router: WordsToLearnRouterInput
    ) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        val closeButton: ImageButton = findViewById(R.id.closeButton)
        closeButton.setOnClickListener { interactor.requestToClose() }

        val issueButton: ImageButton = findViewById(R.id.issueButton)
        issueButton.setOnClickListener { interactor.reportIssue() }

        buttonsContainer = findViewById(R.id.buttonsContainer)

        skipButton = findViewById(R.id.skipButton)
        skipButton.setOnClickListener {
            // An alpha of 1 means enabled, as set by displayButtonsEnabledState, so disabled taps
            // give no haptic but still reach the interactor, which decides whether to act.
            if (skipButton.alpha == 1f) {
                skipButton.performHapticFeedback()
            }
            interactor.skipCurrentWord()
        }

        learnButton = findViewById(R.id.learnButton)
        learnButton.setOnClickListener {
            if (learnButton.alpha == 1f) {
                learnButton.performHapticFeedback()
            }
            interactor.learnCurrentWord()
        }

        loader = findViewById(R.id.loader)

        segmentedProgressBar = findViewById(R.id.segmentedProgressBar)
        wordsCountContainer = findViewById(R.id.wordsCountContainer)
        selectedWordsCount = findViewById(R.id.selectedWordsCount)
        totalWordsCount = findViewById(R.id.totalWordsCount)

        wordsPager = findViewById(R.id.wordsPager)
        // Keeps the neighbouring page bound, and swiping is off, so pages change only through
        // displayWordItem.
        wordsPager.offscreenPageLimit = 1
        wordsPager.isUserInputEnabled = false

        // Adds a 16dp margin between pages
        wordsPager.setPageTransformer(
            MarginPageTransformer((16 * Resources.getSystem().displayMetrics.density).toInt())
        )

        // Play and stop taps on a card go to the interactor, which answers through
        // displayWordSoundPlay or displayWordSoundStop.
        wordsAdapter = WordsToLearnItemAdapter(
            { interactor.playCurrentWordSound() },
            { interactor.stopCurrentWordSound() },
        )

        wordsPager.adapter = wordsAdapter

        wordAudioPlayer = ExoPlayer.Builder(this).build()
        // When a clip plays to its end on its own, the cards are switched back to the play icon
        // without involving the interactor.
        wordAudioPlayer!!.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    showPlayButton()
                }
            }
        })

        noMoreWordsModal = findViewById(R.id.noMoreWordsModal)

        val continueButton: Button = findViewById(R.id.continueButton)
        continueButton.setOnClickListener {
            continueButton.performHapticFeedback()
            interactor.requestPracticeIfNoMoreWords()
        }
    }

    /**
     * ViewPager2 holds its pages in an internal RecyclerView, which is its first child. Returns
     * null when the position is not currently bound or its holder is of another type.
     */
    private fun getWordViewHolder(position: Int): WordsToLearnItemAdapter.WordsToLearnItemViewHolder? {
        return (wordsPager[0] as RecyclerView).findViewHolderForAdapterPosition(position) as? WordsToLearnItemAdapter.WordsToLearnItemViewHolder
    }

    override fun close() {
        router.close()
    }

    /**
     * Only records the result; the screen is closed separately through close. The set is turned
     * into an IntArray for the Intent, so {3, 7} is sent as an array of its elements in the set's
     * iteration order.
     */
    override fun displaySelectedWordsResult(
        words: Set<Int>,
        launchedFromWidget: Boolean,
    ) {
        val intent = Intent()
        intent.putExtra(WORDS_TO_LEARN_EXTRA, words.toIntArray())
        intent.putExtra(LAUNCHED_FROM_WIDGET_EXTRA, launchedFromWidget)
        setResult(RESULT_OK, intent)
    }

    /**
     * Replaces any result set earlier; the last setResult before the activity finishes is the one
     * the caller receives.
     */
    override fun displayAlreadyLearnedWordsResult() {
        val intent = Intent()
        intent.putExtra(PRACTICE_ALREADY_LEARNED_WORDS_EXTRA, true)
        setResult(RESULT_OK, intent)
    }

    override fun displayLoaderState(visible: Boolean) {
        loader.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * For example, 2 selected words show the text "2" and fill 3 segments.
     */
    override fun displaySelectedWordsCount(selectedCount: Int) {
        selectedWordsCount.text = selectedCount.toString()
        segmentedProgressBar.setProgress(selectedCount + 1) // adding one to show that at least one segment will be filled
    }

    override fun displayTotalWordsCount(totalCount: Int) {
        totalWordsCount.text = totalCount.toString()
        // The bar gets one segment per word, so the total must be displayed for the progress to
        // have segments to fill.
        segmentedProgressBar.initialize(totalCount)
    }

    override fun displayWordsToLearn(wordsToLearn: List<WordsToLearnItem>) {
        // submitList diffs asynchronously, and the callback runs once the list is committed, so
        // the scroll request cannot target an index the adapter does not have yet.
        wordsAdapter.submitList(wordsToLearn) {
            interactor.requestScrollToCurrentWord()
        }
    }

    override fun displayIssueReportModal(wordId: Int) {
        router.openIssueReportModal(wordId)
    }

    override fun displayWordItem(index: Int) {
        // Uses the default smooth scroll to animate to the requested card.
        wordsPager.setCurrentItem(index)
    }

    /**
     * Each call replaces the previous clip, then prepares and starts it; only the current card
     * switches to the stop icon.
     */
    override fun displayWordSoundPlay(audio: String) {
        val mediaItem = MediaItem.fromUri(Uri.parse(audio))
        wordAudioPlayer?.setMediaItem(mediaItem)
        wordAudioPlayer?.prepare()
        wordAudioPlayer?.play()
        showStopButton()
    }

    override fun displayWordSoundStop() {
        wordAudioPlayer?.stop()
        showPlayButton()
    }

    /**
     * Nothing in this activity hides the modal again; its continue button hands control back to
     * the interactor.
     */
    override fun displayNoMoreWordsModal() {
        noMoreWordsModal.visibility = View.VISIBLE
    }

    override fun displayButtonsEnabledState(enabled: Boolean) {
        // Disabled buttons stay clickable and are only dimmed to 0.5, and the click listeners read
        // this alpha back as the enabled flag.
        skipButton.alpha = if (enabled) 1f else 0.5f
        learnButton.alpha = if (enabled) 1f else 0.5f
    }

    override fun displayWordsToLearnTooltips(translationsEnabled: Boolean) {

        // Polls every 100 ms until the current word's translation view exists, then anchors the tooltips to it.
        lifecycleScope.launch {
            // The first wait gives the pager time to lay out its pages. The loop below has no
            // limit and ends only when the view appears or lifecycleScope is cancelled at destroy.
            delay(100)

            var translationImageView: View? = getWordViewHolder(wordsPager.currentItem)?.translationImageView
            while (translationImageView == null) {
                delay(100)
                translationImageView = getWordViewHolder(wordsPager.currentItem)?.translationImageView
            }

            val firstTooltip = ModalTextTooltip(
                this@WordsToLearnActivity,
                this@WordsToLearnActivity,
                translationImageView,
                com.skydoves.balloon.BalloonAlign.TOP,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ModalTextTooltip.HighlightShape.ROUND_RECT,
                ModalTextTooltip.AnchorActionType.CLICK,
                if (translationsEnabled) R.string.words_tooltip_words_selector_translation else R.string.words_tooltip_words_selector_meaning
            )

            val secondTooltip = ModalTextTooltip(
                this@WordsToLearnActivity,
                this@WordsToLearnActivity,
                buttonsContainer,
                com.skydoves.balloon.BalloonAlign.TOP,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ModalTextTooltip.HighlightShape.ROUND_RECT,
                ModalTextTooltip.AnchorActionType.CLICK,
                R.string.words_tooltip_words_selector_skip_or_learn
            ).setClickableViews(listOf(skipButton, learnButton))

            val thirdTooltip = ModalTextTooltip(
                this@WordsToLearnActivity,
                this@WordsToLearnActivity,
                wordsCountContainer,
                com.skydoves.balloon.BalloonAlign.BOTTOM,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ModalTextTooltip.HighlightShape.ROUND_RECT,
                ModalTextTooltip.AnchorActionType.CLICK,
                R.string.words_tooltip_words_selector_add_words
            )

            // Links the three tooltips into one sequence, translation first, then the buttons,
            // then the counter. Only the first is shown directly, and the others are reached
            // through relayShow.
            firstTooltip.relayShow(secondTooltip).relayShow(thirdTooltip)
            firstTooltip.show()
        }
    }

    /**
     * Walks every adapter position rather than only the current one, because the page may have
     * changed while audio played; unbound positions return null and are skipped.
     */
    private fun showPlayButton() {
        for (position in 0 until wordsAdapter.itemCount) {
            getWordViewHolder(position)?.showPlayButton()
        }
    }

    /**
     * Only the visible card switches icons, since playback always starts from the current word.
     */
    private fun showStopButton() {
        getWordViewHolder(wordsPager.currentItem)?.showStopButton()
    }

    /**
     * Stops and releases the player to free its resources, then clears the field so late callbacks
     * do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        wordAudioPlayer?.stop()
        wordAudioPlayer?.release()
        wordAudioPlayer = null
    }
}

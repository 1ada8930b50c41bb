/*
 * Shows the words of a pack or practice category in one scrolling list and plays each word's
 * audio. User taps, modal results and the practice screen's result all go to the interactor, which
 * calls the display methods back to update the screen. The router opens other screens and modals.
 * The interactor and router are lateinit and are only assigned in configure(), so any listener
 * that fires before configure() has run would throw. A single ExoPlayer is created when the view
 * is set up and released in onDestroy.
 */
package com.alralia.alralia.modules.wordslist.activity

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.ModalTextTooltip
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.dailywords.widget.DailyWordsWidget
import com.alralia.alralia.modules.sortkindselector.model.SortKind
import com.alralia.alralia.modules.sortkindselector.model.SortKindItem
import com.alralia.alralia.modules.words.model.WordsPracticeKind
import com.alralia.alralia.modules.wordslist.WordsListConfigurator
import com.alralia.alralia.modules.wordslist.adapters.WordsListHeaderAdapter
import com.alralia.alralia.modules.wordslist.adapters.WordsListItemAdapter
import com.alralia.alralia.modules.wordslist.interactor.WordsListInteractorInput
import com.alralia.alralia.modules.wordslist.model.WordListItem
import com.alralia.alralia.modules.wordslist.router.WordsListRouterInput
import com.skydoves.balloon.BalloonAlign

class WordsListActivity :
    LocalizedActivity(),
    WordsListActivityInput {
    /**
     * These are public intent extra keys. Of them, only PACK_ID_EXTRA is read in this class, when
     * the practice result comes back.
     */
    companion object {
        const val PACK_ID_EXTRA = "PACK_ID_EXTRA"

        const val PRACTICE_KIND_EXTRA = "PRACTICE_KIND_EXTRA"

        const val PACK_TITLE_EXTRA = "PACK_TITLE_EXTRA"
        const val DIFFICULTY_EXTRA = "DIFFICULTY_EXTRA"
        const val PACK_ICON_EXTRA = "PACK_ICON_EXTRA"
        const val WORDS_COUNT_EXTRA = "WORDS_COUNT_EXTRA"
    }

    private lateinit var interactor: WordsListInteractorInput
    private lateinit var router: WordsListRouterInput

    /**
     * The player is nullable so that onDestroy can release it and clear the reference. Every later
     * call uses a safe call, so after destruction those calls do nothing.
     */
    private var wordAudioPlayer: ExoPlayer? = null

    private lateinit var loader: LinearLayout
    private lateinit var noItemsMessageText: TextView
    private lateinit var continueButton: Button
    private lateinit var wordsRecyclerView: RecyclerView

    private var wordsListItemAdapter: WordsListItemAdapter? = null
    private var wordsListHeaderAdapter: WordsListHeaderAdapter? = null

    /**
     * The launcher is registered as a field initializer because registerForActivityResult must be
     * called before the activity reaches STARTED. Cancelled results, and results with no intent
     * data, are ignored.
     */
    private val wordsPracticeResultLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                // A pack id of 0 means "no pack", and is turned into null below. For example, a
                // result with no PACK_ID_EXTRA gives getIntExtra 0, which leads to
                // requestFeedback(null, wordsToLearn).
                val packId = result.data!!.getIntExtra(PACK_ID_EXTRA, 0)

                // If the array extra is missing, the list is null rather than empty, and the
                // interactor receives that null.
                val wordsToLearn = result.data!!.getIntArrayExtra("WORDS_TO_LEARN_EXTRA")?.toList()

                interactor.requestFeedback(
                    if (packId != 0) {
                        packId
                    } else {
                        null
                    },
                    wordsToLearn,
                )
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_words_list)

        WordsListConfigurator.configure(this)

        configureView()
    }

    override fun onResume() {
        super.onResume()

        // The widget-picker flag is checked again on every resume, and it is set before
        // initialize() so the interactor starts with the current value.
        interactor.setCanShowWidgetPicker(DailyWordsWidget.canShowWidgetPicker(this))

        interactor.initialize()
    }

    /**
     * This must run before any user interaction or lifecycle callback that uses interactor or
     * router, because both are lateinit.
     */
    fun configure(
        interactor: WordsListInteractorInput,
        router: WordsListRouterInput,
    ) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        wordAudioPlayer =
            ExoPlayer
                .Builder(this)
                .build()

        // Only STATE_ENDED is reported. Calling stop() moves the player to STATE_IDLE, so a stop
        // from displayStop never counts as the audio finishing.
        wordAudioPlayer?.addListener(
            object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    if (playbackState == Player.STATE_ENDED) {
                        interactor.requestAudioFinished()
                    }
                }
            },
        )

        loader = findViewById(R.id.loader)

        noItemsMessageText = findViewById(R.id.noItemsMessageText)

        continueButton = findViewById(R.id.continueButton)
        continueButton.setOnClickListener {
            it.performHapticFeedback()

            interactor.requestWordsPractice()
        }

        wordsRecyclerView = findViewById(R.id.wordsRecyclerView)
        wordsRecyclerView.layoutManager = LinearLayoutManager(this)

        // The header's two callbacks close the screen and open the sort modal.
        wordsListHeaderAdapter =
            WordsListHeaderAdapter(
                { interactor.close() },
                { interactor.requestSortModal() },
            )

        // Play requests carry the tapped item's index, which the interactor uses to resolve the
        // word. Stop requests carry nothing.
        wordsListItemAdapter =
            WordsListItemAdapter(
                { index -> interactor.requestPlay(index) },
                { interactor.requestStop() },
            )

        // ConcatAdapter puts the header adapter's rows before the word rows in one list, so the
        // header scrolls with the words.
        wordsRecyclerView.adapter =
            ConcatAdapter(
                wordsListHeaderAdapter,
                wordsListItemAdapter,
            )

        // If the bundle has no sort kind, or holds a value that is not a SortKind, sorting falls
        // back to CREATED_DESC.
        supportFragmentManager.setFragmentResultListener(
            "SORT_RESULT_KEY",
            this,
        ) { _, bundle ->
            val kind =
                bundle.getSerializable(
                    "SELECTED_SORT_KIND_PARAM",
                ) as? SortKind ?: SortKind.CREATED_DESC

            interactor.requestSort(kind)
        }

        supportFragmentManager.setFragmentResultListener(
            "FIVE_STAR_RATE_MODAL_RESULT_KEY",
            this,
        ) { _, bundle ->
            val rating = bundle.getInt("RATE_RESULT_PARAM", 1)

            interactor.sendFiveStarRateResult(rating)
        }

        // The widget modal's answer is tracked first, then the feedback flow continues. If the
        // boolean is missing, it counts as declined (false).
        supportFragmentManager.setFragmentResultListener(
            "DAILY_WORDS_WIDGET_MODAL_REQUEST_KEY",
            this,
        ) { _, bundle ->
            val widgetModalResult =
                bundle.getBoolean(
                    "DAILY_WORDS_WIDGET_MODAL_RESULT_PARAM",
                    false,
                )

            interactor.trackDailyWordsWidgetModalResult(widgetModalResult)

            interactor.showFeedback()
        }
    }

    override fun close() {
        router.close()
    }

    override fun displayLoaderState(visible: Boolean) {
        loader.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * With an empty list, the continue button is hidden. The empty message appears only for
     * COMPLETED and IN_PROGRESS; every other kind hides it and clears its text. With a non-empty
     * list, the button label depends on the kind and on progress. Either way, the header gets the
     * item count and the item adapter gets the new list.
     */
    override fun displayWordItems(
        wordsPracticeKind: WordsPracticeKind,
        packTitle: String,
        packIcon: String,
        items: List<WordListItem>,
    ) {
        if (items.isEmpty()) {
            continueButton.visibility = View.GONE

            when (wordsPracticeKind) {
                WordsPracticeKind.COMPLETED -> {
                    noItemsMessageText.visibility = View.VISIBLE

                    noItemsMessageText.setText(R.string.screen_unspeakable_list_learned_empty_title)
                }

                WordsPracticeKind.IN_PROGRESS -> {
                    noItemsMessageText.visibility = View.VISIBLE

                    noItemsMessageText.setText(R.string.screen_unspeakable_list_inProgress_empty_title)
                }

                else -> {
                    noItemsMessageText.visibility = View.GONE

                    noItemsMessageText.text = ""
                }
            }
        } else {
            continueButton.visibility = View.VISIBLE
            noItemsMessageText.visibility = View.GONE

            // For packs, any started word (trainTotal > 0) or any completed word labels the button
            // Continue. For example, three words that all have trainTotal 0 and completed false
            // show the start label instead.
            if (wordsPracticeKind == WordsPracticeKind.PACKS) {
                if (items.any { it.trainTotal > 0 }) {
                    continueButton.setText(R.string.common_continue)
                } else if (items.any { it.completed }) {
                    continueButton.setText(R.string.common_continue)
                } else {
                    continueButton.setText(R.string.personalizing_button_start)
                }
            } else {
                // Every non-pack kind with items uses the review label.
                continueButton.setText(R.string.screen_unspeakable_list_review_button_title)
            }
        }

        wordsListHeaderAdapter?.updateData(wordsPracticeKind, packTitle, packIcon, items.size)
        wordsListItemAdapter?.submitList(items)
    }

    override fun displayShowTranslations(value: Boolean) {
        wordsListItemAdapter?.showTranslations = value
    }

    /**
     * This only toggles the empty message's visibility. Its text stays whatever displayWordItems
     * last set, so it can be blank for kinds other than COMPLETED and IN_PROGRESS.
     */
    override fun displayItemUpdate(items: List<WordListItem>) {
        noItemsMessageText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE

        wordsListItemAdapter?.submitList(items)
    }

    /**
     * The text is parsed as a URI for the audio source. Each call replaces the current media item,
     * then prepares and starts playback from the beginning.
     */
    override fun displayPlay(text: String) {
        val mediaItem = MediaItem.fromUri(Uri.parse(text))

        wordAudioPlayer?.setMediaItem(mediaItem)
        wordAudioPlayer?.prepare()
        wordAudioPlayer?.play()
    }

    override fun displayStop() {
        wordAudioPlayer?.stop()
    }

    override fun displaySortModal(sortOptions: List<SortKindItem>) {
        router.openSortModal(sortOptions)
    }

    override fun displayWordsPractice(
        practiceKind: WordsPracticeKind,
        packId: Int,
        difficulty: String,
        wordsCount: Int,
    ) {
        // The practice screen is started through the registered launcher, so its result comes back
        // to the callback defined above.
        router.openWordsPractice(
            wordsPracticeResultLauncher,
            practiceKind,
            packId,
            difficulty,
            wordsCount,
        )
    }

    override fun displayFiveStarRateModal() {
        router.openFiveStarRateModal()
    }

    override fun displayFirstWordsFeedbackModal(packId: Int) {
        router.openFirstWordsFeedbackModal(packId)
    }

    override fun displayDailyWordsWidgetModal() {
        router.openDailyWordsWidgetModal()
    }

    /**
     * The tooltip is anchored above the continue button and is shown each time the interactor asks
     * for it.
     */
    override fun displayWordsListReviewButtonTooltip() {
        val tooltip =
            ModalTextTooltip(
                this,
                this,
                continueButton,
                BalloonAlign.TOP,
                -2,
                ModalTextTooltip.HighlightShape.ROUND_RECT,
                ModalTextTooltip.AnchorActionType.CLICK,
                R.string.words_tooltip_in_progress_review,
            )

        tooltip.show()
    }

    /**
     * The player is stopped and released, then the reference is cleared so that callbacks arriving
     * later do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()

        wordAudioPlayer?.stop()
        wordAudioPlayer?.release()
        wordAudioPlayer = null
    }
}

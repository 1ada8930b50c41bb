/*
 * Runs the vocabulary test screen. It wires the views, passes each button tap and audio request to
 * the interactor, and draws whatever the interactor sends back through the
 * VocabularyTestActivityInput methods. Word cards sit in a ViewPager2 that the user cannot swipe,
 * with a segmented progress bar above it. One ExoPlayer plays word audio, and its end-of-playback
 * listener puts the play buttons back. When the test is done, mainPager moves to a summary page
 * with staggered fade-in and count-up animations, and the result flags go into one shared Intent
 * that is returned with RESULT_OK.
 */
package com.alralia.alralia.modules.vocabularytest.activity

import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.net.toUri
import androidx.core.view.get
import androidx.core.view.isVisible
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.SegmentedProgressBar
import com.alralia.alralia.components.StaticViewPager
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.vocabularytest.VocabularyTestConfigurator
import com.alralia.alralia.modules.vocabularytest.interactor.VocabularyTestInteractorInput
import com.alralia.alralia.modules.vocabularytest.router.VocabularyTestRouterInput
import com.alralia.alralia.modules.wordstolearn.adapters.WordsToLearnItemAdapter
import com.alralia.alralia.modules.wordstolearn.adapters.WordsToLearnItemAdapter.WordsToLearnItemViewHolder
import com.alralia.alralia.modules.wordstolearn.model.WordsToLearnItem
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

class VocabularyTestActivity: LocalizedActivity(), VocabularyTestActivityInput {

    /**
     * Both are lateinit and set only through configure(), which the configurator calls from
     * onCreate. Reading either one earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var interactor: VocabularyTestInteractorInput
    private lateinit var router: VocabularyTestRouterInput

    private lateinit var segmentedProgressBar: SegmentedProgressBar
    private lateinit var mainPager: StaticViewPager
    private lateinit var nextButton: View
    private lateinit var knowButton: View
    private lateinit var doNotKnowButton: View
    private lateinit var wordsPager: ViewPager2
    private lateinit var wordsAdapter: WordsToLearnItemAdapter
    private lateinit var loader: LinearLayout
    /**
     * Nullable so onDestroy can release and drop the player. Every later call uses ?., so after
     * destroy those calls do nothing.
     */
    private var wordAudioPlayer: ExoPlayer? = null
    private lateinit var resultsAnimation: LottieAnimationView

    private lateinit var estimatedText: TextView
    private lateinit var todayWordsCount: TextView
    private lateinit var todayWordsText: TextView
    private lateinit var nextMilestoneText: TextView
    private lateinit var nextWordsCount: TextView
    private lateinit var nextWordsText: TextView
    private lateinit var todayText: TextView
    private lateinit var nextWordsDate: TextView
    private lateinit var nextWordsMonth: TextView
    private lateinit var prepareAnimation: LottieAnimationView
    private lateinit var prepareScreen: View
    private lateinit var titleText: View

    /**
     * One Intent is shared by both result methods, so extras build up. Each setResult call sends
     * every flag put so far, not only the latest one.
     */
    private val resultIntent: Intent = Intent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_vocabulary_test)

        // The order matters. configure() must set interactor and router before initialize() runs.
        // configureView() must bind the lateinit views before initialize(), because the interactor
        // may call back into display methods at once.
        VocabularyTestConfigurator.configure(this)
        configureView()
        interactor.initialize()
    }

    fun configure(interactor: VocabularyTestInteractorInput, router: VocabularyTestRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        findViewById<ImageButton>(R.id.closeButton).setOnClickListener {
            // The skip event is tracked before the close request, so it is recorded even if
            // closing ends the screen.
            interactor.trackVocabularyTestSkipEvent()
            interactor.requestToClose(ignorePracticeAfter = true)
        }

        doNotKnowButton = findViewById<View>(R.id.doNotKnowButton).apply {
            setOnClickListener {
                this@apply.performHapticFeedback()
                interactor.doNotKnowCurrentWord()
            }
        }

        knowButton = findViewById<View>(R.id.knowButton).apply {
            setOnClickListener {
                // Alpha is 1 only while displayButtonsEnabledState says enabled. A dimmed tap gets
                // no haptic feedback but is still sent to the interactor.
                if (alpha == 1f)
                    this@apply.performHapticFeedback()
                interactor.knowCurrentWord()
            }
        }

        nextButton = findViewById<View>(R.id.nextButton).apply {
            setOnClickListener {
                // haptic feedback only while the button is fully opaque
                if (alpha == 1f)
                    this@apply.performHapticFeedback()
                interactor.requestPrepareWordSet()
            }
        }

        loader = findViewById<LinearLayout>(R.id.loader)

        segmentedProgressBar = findViewById<SegmentedProgressBar>(R.id.segmentedProgressBar)

        titleText = findViewById<View>(R.id.titleText)

        mainPager = findViewById<StaticViewPager>(R.id.mainPager)

        wordsPager = findViewById<ViewPager2>(R.id.wordsPager).apply {
            // With a limit of 1, the pages next to the current one stay bound, so
            // getWordViewHolder can find their holders. Because user input is off, pages change
            // only through displayWordItem.
            offscreenPageLimit = 1
            isUserInputEnabled = false
            // Converts 16dp to pixels using the system density. For example, density 2.75 gives
            // (16 × 2.75).toInt() = 44 px between pages.
            val pageMarginPx = (16 * Resources.getSystem().displayMetrics.density).toInt()
            setPageTransformer(MarginPageTransformer(pageMarginPx))

            wordsAdapter = WordsToLearnItemAdapter(
                onPlayClicked = {
                    interactor.playCurrentWordSound()
                },
                onStopClicked = {
                    interactor.stopCurrentWordSound()
                }
            )
            adapter = wordsAdapter
        }

        // When playback ends on its own (STATE_ENDED), every bound card goes back to showing its
        // play button. This matches what displayWordSoundStop does for a manual stop.
        wordAudioPlayer = ExoPlayer.Builder(this).build().apply {
            addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    if (playbackState == Player.STATE_ENDED) {
                        showPlayButton()
                    }
                }
            })
        }

        resultsAnimation = findViewById<LottieAnimationView>(R.id.resultsAnimation).apply {
            setAnimation("vocabulary_test_results.json")
        }

        estimatedText = findViewById(R.id.estimatedText)
        todayWordsCount = findViewById(R.id.todayWordsCount)
        todayWordsText = findViewById(R.id.todayWordsText)
        nextMilestoneText = findViewById(R.id.nextMilestoneText)
        nextWordsCount = findViewById(R.id.nextWordsCount)
        nextWordsText = findViewById(R.id.nextWordsText)
        todayText = findViewById(R.id.todayText)
        nextWordsDate = findViewById(R.id.nextWordsDate)
        nextWordsMonth = findViewById(R.id.nextWordsMonth)

        prepareAnimation = findViewById<LottieAnimationView>(R.id.prepareAnimation).apply {
            setAnimation("vocabulary_test_prepare.json")
            repeatMode = LottieDrawable.RESTART
            repeatCount = LottieDrawable.INFINITE
        }

        prepareScreen = findViewById(R.id.prepareScreen)
    }

    /**
     * Returns null when the page at that position is not bound at the moment, or when its holder
     * is another type. Callers skip it with ?.
     */
    private fun getWordViewHolder(position: Int): WordsToLearnItemViewHolder? {
        // ViewPager2 hosts its pages in an internal RecyclerView, its first child
        val pagerView = wordsPager.get(0) as RecyclerView
        return pagerView.findViewHolderForAdapterPosition(position) as? WordsToLearnItemViewHolder
    }

    override fun close() {
        router.close()
    }

    override fun displayLoaderState(isVisible: Boolean) {
        loader.isVisible = isVisible
    }

    override fun displayTotalWordsCount(totalCount: Int) {
        segmentedProgressBar.initialize(totalCount)
    }

    override fun displayWordsToLearn(wordsToLearn: List<WordsToLearnItem>) {
        // The callback runs only after the list diff is committed. This way the scroll request
        // reaches a pager that already holds the new items.
        wordsAdapter.submitList(wordsToLearn) {
            interactor.requestScrollToCurrentWord()
        }
    }

    override fun displayWordItem(wordIndex: Int) {
        // The progress bar counts from 1 while word indexes count from 0. Index 0 fills one
        // segment out of the total set in displayTotalWordsCount.
        segmentedProgressBar.setProgress(wordIndex + 1)
        wordsPager.setCurrentItem(wordIndex)
    }

    override fun displayWordSoundPlay(audio: String) {
        // Each call replaces the player's current item, so a new word's sound cuts off any sound
        // still playing.
        val mediaItem = MediaItem.fromUri(audio.toUri())
        wordAudioPlayer?.setMediaItem(mediaItem)
        wordAudioPlayer?.prepare()
        wordAudioPlayer?.play()
        showStopButton()
    }

    override fun displayWordSoundStop() {
        wordAudioPlayer?.stop()
        showPlayButton()
    }

    private fun showPlayButton() {
        // Goes through every adapter position, but only bound holders are found; the rest return
        // null and are skipped. A finished or stopped sound therefore resets any visible stop
        // button, whichever card started it.
        for (i in 0..< wordsAdapter.itemCount) {
            getWordViewHolder(i)?.showPlayButton()
        }
    }

    private fun showStopButton() {
        // Only the card on screen switches to its stop button, because playback is always for the
        // current word.
        getWordViewHolder(wordsPager.currentItem)?.showStopButton()
    }

    override fun displaySummary(todayCount: Int, nextCount: Int, nextInDays: Int) {
        // Page 1 of mainPager is the summary. The test controls are hidden so that only the next
        // button stays visible.
        mainPager.setCurrentItem(1)
        knowButton.isVisible = false
        doNotKnowButton.isVisible = false
        titleText.isVisible = false
        segmentedProgressBar.isVisible = false
        nextButton.isVisible = true

        val locale = Locale.getDefault()

        // The milestone date is today's local date plus nextInDays. For example, day 30 of a
        // 31-day month plus 3 days gives day 2 of the next month.
        val nextDate = LocalDate.now()
            .plusDays(nextInDays.toLong())

        val day = nextDate
            .format(DateTimeFormatter.ofPattern("d", locale))

        // The "MMMM" pattern gives the full month name in the default locale. Some locales return
        // it in lowercase, so the first character is uppercased with the same locale.
        val month =  nextDate
            .format(DateTimeFormatter.ofPattern("MMMM", locale))
            .replaceFirstChar { it.uppercase(locale) }

        nextWordsDate.text = day
        nextWordsMonth.text = month

        // The animation starts after a 300 ms delay, posted on the results animation view's
        // handler.
        resultsAnimation.postDelayed({
            animateSummary(todayCount, nextCount)
        }, 300)
    }

    /**
     * Each view fades to full alpha on its own delay, counted from this call. The today line runs
     * from 500 to 800 ms, and its counter starts at 600 ms and finishes near 1600 ms. The next
     * counter starts at 2100 ms, and its labels and date at 2200 ms. withLayer renders each view
     * on a hardware layer only while its fade runs.
     */
    private fun animateSummary(todayCount: Int, nextCount: Int) {
        resultsAnimation.playAnimation()

        todayText.run {
            animate()
                .alpha(1f)
                .setDuration(700)
                .setStartDelay(500)
                .withLayer()
                .start()
        }

        todayWordsCount.run {
            animate()
                .alpha(1f)
                .setDuration(200)
                .setStartDelay(600)
                .withStartAction {
                    // Counts up from 0 to todayCount over one second and writes each frame's value
                    // into this TextView. If todayCount is 0, the text just shows 0.
                    ValueAnimator.ofInt(0, todayCount)
                        .setDuration(1000)
                        .apply {
                            addUpdateListener { valueAnimator ->
                                text = (valueAnimator.animatedValue as Int).toString()
                            }
                        }
                        .start()
                }
                .withLayer()
                .start()
        }

        estimatedText.run {
            animate()
                .alpha(1f)
                .setDuration(400)
                .setStartDelay(800)
                .withLayer()
                .start()
        }

        todayWordsText.run {
            animate()
                .alpha(1f)
                .setDuration(400)
                .setStartDelay(800)
                .withLayer()
                .start()
        }

        nextWordsCount.run {
            animate()
                .alpha(1f)
                .setDuration(200)
                .setStartDelay(2100)
                .withStartAction {
                    // Same count-up as the today counter, but it starts at 2100 ms, after the
                    // today counter has finished.
                    ValueAnimator.ofInt(0, nextCount)
                        .setDuration(1000)
                        .apply {
                            addUpdateListener { valueAnimator ->
                                text = (valueAnimator.animatedValue as Int).toString()
                            }
                        }
                        .start()
                }
                .withLayer()
                .start()
        }

        nextMilestoneText.run {
            animate()
                .alpha(1f)
                .setDuration(400)
                .setStartDelay(2200)
                .withLayer()
                .start()
        }

        nextWordsText.run {
            animate()
                .alpha(1f)
                .setDuration(400)
                .setStartDelay(2200)
                .withLayer()
                .start()
        }

        nextWordsDate.run {
            animate()
                .alpha(1f)
                .setDuration(400)
                .setStartDelay(2200)
                .withLayer()
                .start()
        }

        nextWordsMonth.run {
            animate()
                .alpha(1f)
                .setDuration(400)
                .setStartDelay(2200)
                .withLayer()
                .start()
        }
    }

    override fun displayStartPracticeAfterResult(startPracticeAfter: Boolean) {
        // The flag is stored under START_PRACTICE_AFTER_EXTRA. The result is set again right away,
        // so it is in place whenever the activity finishes.
        resultIntent.putExtra(START_PRACTICE_AFTER_EXTRA, startPracticeAfter)
        setResult(RESULT_OK, resultIntent)
    }

    override fun displayTestCompletedActivityResult(testCompleted: Boolean) {
        // This writes into the same resultIntent, so a START_PRACTICE_AFTER_EXTRA set earlier is
        // returned together with this flag.
        resultIntent.putExtra(TEST_COMPLETED_EXTRA, testCompleted)
        setResult(RESULT_OK, resultIntent)
    }

    override fun displayButtonsEnabledState(isEnabled: Boolean) {
        // Half alpha marks the buttons as disabled, and the click listeners check this value
        // before giving haptic feedback.
        knowButton.alpha = if (isEnabled) 1f else 0.5f
        doNotKnowButton.alpha = if (isEnabled) 1f else 0.5f
    }

    override fun displayPrepareScreen() {
        // The next button and main pager fade out over 300 ms while the prepare screen fades in at
        // the same time.
        nextButton.run {
            animate()
                .alpha(0f)
                .setDuration(300)
                .withLayer()
                .start()
        }

        mainPager.run {
            animate()
                .alpha(0f)
                .setDuration(300)
                .withLayer()
                .start()
        }

        prepareScreen.run {
            // Made visible before its alpha animation starts, because a hidden view would not show
            // the fade-in.
            isVisible = true

            animate()
                .alpha(1f)
                .setDuration(300)
                .withLayer()
                .start()
        }

        // Plays on a loop, since configureView set an infinite repeat count. Nothing here stops
        // it.
        prepareAnimation.playAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The player is stopped and released so its resources are freed, then set to null so that
        // any later callback does nothing.
        wordAudioPlayer?.stop()
        wordAudioPlayer?.release()
        wordAudioPlayer = null
    }

    companion object {
        /**
         * Keys for the boolean extras that the two result methods put into resultIntent.
         */
        const val START_PRACTICE_AFTER_EXTRA = "START_PRACTICE_AFTER_EXTRA"
        const val TEST_COMPLETED_EXTRA = "TEST_COMPLETED_EXTRA"
        const val ANIMATE_PREPARE_WORD_SET_EXTRA = "ANIMATE_PREPARE_WORD_SET_EXTRA"
        const val DELETE_PREVIOUS_EXTRA = "DELETE_PREVIOUS_EXTRA"
    }
}

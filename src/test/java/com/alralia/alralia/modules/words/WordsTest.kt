/*
 * Tests the words area end to end: the words tab on the main screen, the words-to-learn screen,
 * practices with choice, spelling and speaking tasks, the count modal, the paywall for locked
 * choices and the difficulty selector. Each test starts activities through Robolectric and waits
 * for their loaders to go. It then acts by clicks or raw touch events and reads results from
 * started intents, result intents, ApiServer's per-user state and AnalyticsServer's events. next
 * and opened take intents off Robolectric's queue of started activities, so each intent is seen
 * once and the order of calls matters. Speech goes through ShadowTextToSpeech,
 * SpeechService.testSpeak for the recognizer and SpeechServers for a recording's transcript.
 */
package com.alralia.alralia.modules.words

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alralia.alralia.AppTest
import com.alralia.alralia.Application
import com.alralia.alralia.R
import com.alralia.alralia.modules.favoriteslist.activity.FavoritesListActivity
import com.alralia.alralia.modules.main.activity.MainActivity
import com.alralia.alralia.modules.words.fragment.WordsFragment
import com.alralia.alralia.modules.words.model.WordsPracticeKind
import com.alralia.alralia.modules.wordsdifficulty.activity.WordsDifficultyActivity
import com.alralia.alralia.modules.wordslist.activity.WordsListActivity
import com.alralia.alralia.modules.wordspractice.activity.WordsPracticeActivity
import com.alralia.alralia.modules.wordstolearn.activity.WordsToLearnActivity
import com.alralia.alralia.modules.wordsreward.activity.WordsRewardActivity
import com.alralia.alralia.modules.paywall.activity.PaywallActivity
import com.alralia.alralia.components.SemicircleProgress
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.standins.AnalyticsServer
import com.alralia.standins.ApiServer
import com.alralia.standins.SpeechServers
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.vosk.android.SpeechService
import java.io.File

class WordsTest : AppTest() {

    /** The device's media player, which reports its playback speed (Robolectric's answers null; the app sets the speed). */
    @Implements(MediaPlayer::class)
    class SpeedMediaPlayer : ShadowMediaPlayer() {
        @Implementation
        protected fun getPlaybackParams(): PlaybackParams = PlaybackParams()
    }

    /**
     * The app's own Application type, needed for its localStorage.
     */
    private val app get() = RuntimeEnvironment.getApplication() as Application

    /**
     * Waits until a start is queued; reading the intent removes it from the queue, so the next
     * call sees the following start.
     */
    private fun next(activity: Activity): Intent {
        var intent: Intent? = null
        waitFor { intent = shadowOf(activity).nextStartedActivity; intent != null }
        return intent!!
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** Started activities of [cls] (others skipped), e.g. the paywall from the words tab, not the start's. */
    private fun opened(activity: Activity, cls: Class<*>, match: (Intent) -> Boolean = { true }): Intent {
        var intent: Intent? = null
        waitFor {
            // generateSequence keeps popping started intents until one matches both the class and
            // match, or until the queue runs dry (null ends the sequence). Non-matching intents
            // popped along the way are lost, so a later call cannot see them.
            intent = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component?.className == cls.name && match(it) }
            intent != null
        }
        return intent!!
    }

    /** The main screen as the launcher opens it, on the words tab once its data has come. */
    private fun wordsTab(): Pair<MainActivity, WordsFragment> {
        // Onboarding is marked as not needed before the launcher intent is used to start the main
        // screen.
        app.localStorage.setOnboardingIsNeeded(false)
        val main = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // The loader title's parent is the loading overlay; the main screen is ready once the
        // overlay is gone.
        waitFor { (main.findViewById<View>(R.id.loaderTitle).parent as View).visibility == View.GONE }
        // Only an ACTION_UP at (1,1) is sent to the words item of the bottom navigation to switch
        // tabs.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).findViewById<View>(R.id.nav_words)
            .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        var tab: WordsFragment? = null
        // The WordsFragment is looked up among the main screen's fragments until it exists and is
        // resumed.
        waitFor { tab = main.supportFragmentManager.fragments.filterIsInstance<WordsFragment>().firstOrNull(); tab?.isResumed == true }
        // The loader shows from the start; the counts are there once it is gone.
        waitFor { tab!!.requireView().findViewById<View>(R.id.loader).visibility == View.GONE }
        return main to tab!!
    }

    /**
     * A down event and then an up event at the same point, as a real tap sends them, for views
     * that act on touch events rather than on performClick.
     */
    private fun tap(view: View) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    /** Words to learn as the words tab opens it; returns the screen after it has its words. */
    private fun wordsToLearn(intent: Intent): WordsToLearnActivity {
        // The screen is usable only after its words have loaded, which is when the loader goes.
        val screen = Robolectric.buildActivity(WordsToLearnActivity::class.java, intent).setup().get()
        waitFor { screen.findViewById<View>(R.id.loader).visibility == View.GONE }
        return screen
    }

    @Test
    fun wordsToLearnKeepsLearnedWordsSendsSkippedOnesAndOffersPracticeWhenNoneIsLeft() {
        val uid = signIn()
        // USE_WORD_FROM_WIDGET_EXTRA is false, which matches what the tab test checks the words
        // tab sends.
        val screen = wordsToLearn(Intent(app, WordsToLearnActivity::class.java).putExtra("USE_WORD_FROM_WIDGET_EXTRA", false))
        // Only the digits are compared, so any text around the count does not matter; three words
        // are offered.
        assertEquals("3", text(screen.window.decorView, R.id.totalWordsCount).filter { it.isDigit() })
        // The word's sound: stop shows while it plays; stopping brings play back.
        val first = (screen.findViewById<ViewPager2>(R.id.wordsPager).getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        first.findViewById<View>(R.id.wordButtonPlay).performClick()
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.wordButtonStop).visibility)
        first.findViewById<View>(R.id.wordButtonStop).performClick()
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.wordButtonPlay).visibility)
        // Skip one and learn three.
        screen.findViewById<View>(R.id.skipButton).performClick()
        repeat(3) {
            screen.findViewById<View>(R.id.learnButton).performClick()
            // Idling after each learn runs the page change before the next tap.
            shadowOf(Looper.getMainLooper()).idle()
        }
        waitFor { screen.isFinishing }
        val learned = shadowOf(screen).resultIntent.getIntArrayExtra("WORDS_TO_LEARN_EXTRA")!!
        assertEquals(3, learned.size)
        val states = ApiServer.state(uid)!!.getAsJsonObject("words")
        // Four word records are expected: the three learned words plus the skipped one, which is
        // sent too.
        waitFor { states.size() == 4 }
        // Each learned id must be stored as IN_PROGRESS; the skipped word is not among them.
        assertEquals(3, learned.count { states.getAsJsonObject(it.toString()).get("state").asString == "IN_PROGRESS" })
        // The internal analytics (v2) hear of the words added.
        waitFor { AnalyticsServer.events("words_add_to_practice").any { it.getAsJsonObject("properties").getAsJsonArray("ids").map { id -> id.asInt }.toSet() == learned.toSet() } }

        // Skipping every word left: none is left; continue asks for the learned words' practice.
        val again = wordsToLearn(Intent(app, WordsToLearnActivity::class.java))
        val noMore = again.findViewById<View>(R.id.noMoreWordsModal)
        var taps = 0
        // Because taps++ < 20 compares before it increments, the loop skips at most 20 times; a
        // modal that never shows then fails the assertion below instead of looping forever.
        while (noMore.visibility != View.VISIBLE && taps++ < 20) {
            again.findViewById<View>(R.id.skipButton).performClick()
            // The next skip waits until the skip button is back at full alpha.
            waitFor { again.findViewById<View>(R.id.skipButton).alpha == 1f }
        }
        assertEquals(View.VISIBLE, noMore.visibility)
        again.findViewById<View>(R.id.continueButton).performClick()
        waitFor { again.isFinishing }
        // Continue on the no-more-words modal returns PRACTICE_ALREADY_LEARNED_WORDS_EXTRA true.
        assertTrue(shadowOf(again).resultIntent.getBooleanExtra("PRACTICE_ALREADY_LEARNED_WORDS_EXTRA", false))
    }

    @Test
    fun aPracticeOnOneWordIsAnsweredCheckedSentAndLeadsToTheReward() {
        val uid = signIn()
        // Every media file reports a 1000 ms duration and no preparation delay, so word sounds can
        // play in the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // One word, 801, with an empty difficulty, a count of 1 and Source.WORDS.
        val intent = Intent(app, WordsPracticeActivity::class.java).putExtra("PRACTICE_KIND_EXTRA", WordsPracticeKind.DEFAULT)
            .putExtra("WORDS_TO_LEARN_EXTRA", intArrayOf(801)).putExtra("DIFFICULTY_EXTRA", "").putExtra("WORDS_COUNT_EXTRA", 1)
            .putExtra("ACTIVITY_SOURCE_EXTRA", Source.WORDS)
        val screen = Robolectric.buildActivity(WordsPracticeActivity::class.java, intent).setup().get()
        // The counter before the practice is skipped, so the first task shows.
        screen.findViewById<View>(R.id.counterSkipButton).performClick()
        val pages = screen.findViewById<ViewPager2>(R.id.wordsTaskPager).getChildAt(0) as RecyclerView
        waitFor { pages.findViewHolderForAdapterPosition(0) != null }
        val item = pages.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("despertarse", text(item, R.id.wordTextView))
        val options = item.findViewById<RecyclerView>(R.id.optionsRecyclerView)
        // Word 801, despertarse, has four options; the single call below fails unless exactly one
        // of them reads wake up.
        assertEquals(4, options.adapter!!.itemCount)
        (0 until 4).map { options.itemAt(it) }.single { text(it, R.id.optionText) == "wake up" }.performClick()
        screen.findViewById<View>(R.id.checkButton).performClick()
        // Checking sends the answer; a train_total of 1 in ApiServer's record for 801 shows that
        // it arrived.
        waitFor { ApiServer.state(uid)!!.getAsJsonObject("words")?.getAsJsonObject("801")?.get("train_total")?.asInt == 1 }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.nextButton).visibility)
        screen.findViewById<View>(R.id.nextButton).performClick()
        // With the only word done, next opens the reward screen with one correct answer and the
        // word's id.
        val reward = next(screen)
        assertEquals(WordsRewardActivity::class.java.name, reward.component!!.className)
        assertEquals(1, reward.getIntExtra(WordsRewardActivity.CORRECT_AMOUNT_EXTRA, 0))
        assertArrayEquals(intArrayOf(801), reward.getIntArrayExtra(WordsRewardActivity.WORDS_EXTRA))
    }

    @Test
    fun theWordsTabShowsItsCountsAndPacksAndLeadsToTheListsAndFromTheWordsToLearnToThePractice() {
        signIn()
        val (main, tab) = wordsTab()
        val view = tab.requireView()
        // The tab shows a daily count of 3 words, none learned and none added today.
        assertEquals("3 words", text(view, R.id.wordsCountTextView))
        assertEquals("0", text(view, R.id.learnedTextView))
        assertEquals("+0", text(view, R.id.inProgressTodayTextView))
        // Nothing is due, so the start is offered at once; the vocabulary test is not started yet.
        assertEquals(app.getString(R.string.personalizing_button_start), text(view, R.id.startButtonText))
        // The vocabulary test invitation shows because that test has not been started.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.vocabularyTestInvitation).visibility)
        // Three achievements load asynchronously.
        waitFor { view.findViewById<RecyclerView>(R.id.achievementsRecyclerView).adapter!!.itemCount == 3 }
        val categories = view.findViewById<RecyclerView>(R.id.categoriesRecyclerView)
        waitFor { categories.adapter!!.itemCount == 2 }
        assertEquals("Idioms", text(categories.itemAt(0), R.id.titleLabel))
        // The first pack of the first category opens as a PACKS list with id 851 and the title
        // Feelings.
        categories.itemAt(0).findViewById<RecyclerView>(R.id.wordsPackRecyclerView).itemAt(0).performClick()
        val pack = opened(main, WordsListActivity::class.java)
        assertEquals(WordsPracticeKind.PACKS, pack.getSerializableExtra("PRACTICE_KIND_EXTRA"))
        assertEquals(851, pack.getIntExtra("PACK_ID_EXTRA", 0))
        assertEquals("Feelings", pack.getStringExtra("PACK_TITLE_EXTRA"))
        // Learned and in-progress open the same list screen, with COMPLETED and IN_PROGRESS kinds;
        // favorites passes its source under a source key.
        view.findViewById<View>(R.id.learnedButton).performClick()
        assertEquals(WordsPracticeKind.COMPLETED, opened(main, WordsListActivity::class.java).getSerializableExtra("PRACTICE_KIND_EXTRA"))
        view.findViewById<View>(R.id.inProgressButton).performClick()
        assertEquals(WordsPracticeKind.IN_PROGRESS, opened(main, WordsListActivity::class.java).getSerializableExtra("PRACTICE_KIND_EXTRA"))
        view.findViewById<View>(R.id.favoritesButton).performClick()
        assertEquals(Source.WORDS, opened(main, FavoritesListActivity::class.java).getSerializableExtra("source"))

        // Start: the words to learn; the words chosen there go to the practice.
        view.findViewById<View>(R.id.startButton).performClick()
        // The tab passes false for the widget's word.
        val toLearn = opened(main, WordsToLearnActivity::class.java)
        assertFalse(toLearn.getBooleanExtra("USE_WORD_FROM_WIDGET_EXTRA", true))
        // The words-to-learn result is delivered by hand as if that screen had returned 801 and
        // 802; the tab answers by starting the practice with them.
        shadowOf(main).receiveResult(toLearn, Activity.RESULT_OK, Intent().putExtra("WORDS_TO_LEARN_EXTRA", intArrayOf(801, 802)))
        val practice = opened(main, WordsPracticeActivity::class.java)
        assertEquals(WordsPracticeKind.DEFAULT, practice.getSerializableExtra("PRACTICE_KIND_EXTRA"))
        assertArrayEquals(intArrayOf(801, 802), practice.getIntArrayExtra("WORDS_TO_LEARN_EXTRA"))
        // WORDS_COUNT_EXTRA carries the tab's count of 3, not the number of ids passed, which is
        // 2.
        assertEquals(3, practice.getIntExtra("WORDS_COUNT_EXTRA", 0))
    }

    @Test
    fun aFreeCountIsSavedLockedCountsAndPacksOpenThePaywallAndTheChosenDifficultyIsSaved() {
        val uid = signIn()
        storeShowsProducts()
        val (main, tab) = wordsTab()
        val view = tab.requireView()
        // Each call reopens the count modal; idling creates the dialog's view before it is found
        // by its tag.
        fun countRows(): RecyclerView {
            view.findViewById<View>(R.id.wordsCountButton).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val modal = tab.childFragmentManager.findFragmentByTag("WordsCountModal") as DialogFragment
            return modal.requireView().findViewById(R.id.wordsCountItemRecyclerView)
        }
        // Only the paywall started with the WORDS source matches; any other intent popped along
        // the way is dropped.
        fun paywallFromWords() = opened(main, PaywallActivity::class.java) { it.getSerializableExtra("ACTIVITY_SOURCE_EXTRA") == Source.WORDS }
        // Without a subscription only 2 words a day are free; the others are locked.
        var counts = countRows()
        // Five counts: 2 is free and has no end drawable, while 4 and up carry one (index 2 of
        // compoundDrawablesRelative is the end drawable).
        assertEquals(listOf("2 words", "4 words", "8 words", "12 words", "16 words"), (0 until 5).map { text(counts.itemAt(it), R.id.wordsCountTextView) })
        assertEquals(null, counts.itemAt(0).findViewById<TextView>(R.id.wordsCountTextView).compoundDrawablesRelative[2])
        assertNotNull(counts.itemAt(1).findViewById<TextView>(R.id.wordsCountTextView).compoundDrawablesRelative[2])
        counts.itemAt(0).performClick()
        waitFor { text(view, R.id.wordsCountTextView) == "2 words" }
        // Choosing 2 saves it in the profile as unspeakable_words_count.
        assertEquals(2, ApiServer.state(uid)!!.getAsJsonObject("profile").get("unspeakable_words_count").asInt)
        counts = countRows()
        // 4 words is locked without a subscription, so the paywall opens instead.
        counts.itemAt(1).performClick()
        assertNotNull(paywallFromWords())
        // A pack that is not free opens the paywall too.
        val categories = view.findViewById<RecyclerView>(R.id.categoriesRecyclerView)
        waitFor { categories.adapter!!.itemCount == 2 }
        // The second pack of the second category is not free.
        categories.itemAt(1).findViewById<RecyclerView>(R.id.wordsPackRecyclerView).itemAt(1).performClick()
        assertNotNull(paywallFromWords())

        // The difficulty selector: the last page only tells of more words (no continue); the one before it is chosen.
        view.findViewById<View>(R.id.difficultyButton).performClick()
        // The selector's intent is replayed into a real screen so that its result can be passed
        // back to the main screen.
        val selector = opened(main, WordsDifficultyActivity::class.java)
        val screen = Robolectric.buildActivity(WordsDifficultyActivity::class.java, selector).setup().get()
        // Three taps forward reach the last page, which hides continue; one tap back shows
        // continue again, and choosing that page returns difficulty 883.
        repeat(3) { tap(screen.findViewById(R.id.nextDifficultyButton)) }
        waitFor { screen.findViewById<View>(R.id.continueButton).visibility == View.GONE }
        tap(screen.findViewById(R.id.prevDifficultyButton))
        waitFor { screen.findViewById<View>(R.id.continueButton).visibility == View.VISIBLE }
        screen.findViewById<View>(R.id.continueButton).performClick()
        assertTrue(screen.isFinishing)
        val chosen = shadowOf(screen).resultIntent
        assertEquals(883, chosen.getIntExtra("SELECTED_WORDS_DIFFICULTY_ID_EXTRA", 0))
        // The selector's code and result are delivered to the main screen by hand; it then saves
        // words_offset 883 and moves the difficulty indicator to 3.
        shadowOf(main).receiveResult(selector, shadowOf(screen).resultCode, chosen)
        waitFor { ApiServer.state(uid)!!.get("words_offset")?.asInt == 883 }
        waitFor { view.findViewById<SemicircleProgress>(R.id.difficultyIndicator).progress == 3f }
    }

    @Test
    @Config(shadows = [SpeedMediaPlayer::class])
    fun aPracticeOfSevenWordsGoesThroughChoiceSpellingAndSpeakingWithSpeechTheHintAndAReport() {
        val uid = signIn()
        // The recording tasks need the record-audio permission.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Seven words, 801 to 807, with a count of 7; their tasks follow in pager order, one word
        // per page.
        val intent = Intent(app, WordsPracticeActivity::class.java).putExtra("PRACTICE_KIND_EXTRA", WordsPracticeKind.DEFAULT)
            .putExtra("WORDS_TO_LEARN_EXTRA", intArrayOf(801, 802, 803, 804, 805, 806, 807)).putExtra("DIFFICULTY_EXTRA", "")
            .putExtra("WORDS_COUNT_EXTRA", 7).putExtra("ACTIVITY_SOURCE_EXTRA", Source.WORDS)
        val screen = Robolectric.buildActivity(WordsPracticeActivity::class.java, intent).setup().get()
        screen.findViewById<View>(R.id.counterSkipButton).performClick()
        val pager = screen.findViewById<ViewPager2>(R.id.wordsTaskPager)
        val pages = pager.getChildAt(0) as RecyclerView
        // Waits until the pager is on index and its holder exists, since the pager moves on only
        // after next.
        fun page(index: Int): View {
            waitFor { pager.currentItem == index && pages.findViewHolderForAdapterPosition(index) != null }
            return pages.findViewHolderForAdapterPosition(index)!!.itemView
        }
        // first looks over every row, so it throws if no row's text equals word.
        fun choose(list: RecyclerView, textId: Int, word: String) =
            (0 until list.adapter!!.itemCount).map { list.itemAt(it) }.first { text(it, textId) == word }.performClick()
        // Reads an int field of a word's ApiServer record; the result stays null until that word
        // has been saved.
        fun word(id: Int, key: String) = ApiServer.state(uid)!!.getAsJsonObject("words")?.getAsJsonObject("$id")?.get(key)?.asInt
        // Next shows only once an answer has been checked, so the helper waits for it.
        fun next() {
            waitFor { screen.findViewById<View>(R.id.nextButton).visibility == View.VISIBLE }
            screen.findViewById<View>(R.id.nextButton).performClick()
        }
        fun check() = screen.findViewById<View>(R.id.checkButton).performClick()
        // The text-to-speech instance created most recently; its lastSpokenText shows what was
        // voiced.
        val speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

        // Choice: the translation is asked; the option chosen is spoken.
        choose(page(0).findViewById(R.id.optionsRecyclerView), R.id.optionText, "wake up")
        assertEquals("wake up", speech.lastSpokenText)
        // Pages 0 to 2 are choice tasks for 801 to 803, each answered right.
        check(); next()
        choose(page(1).findViewById(R.id.optionsRecyclerView), R.id.optionText, "busy")
        check(); next()
        choose(page(2).findViewById(R.id.optionsRecyclerView), R.id.optionText, "weather")
        check(); next()
        // Spelling: the sentence's words put in order (right), then one word only (wrong).
        val puzzle = page(3)
        assertEquals("Ahora tengo hambre.", text(puzzle, R.id.taskTextView))
        // Tapping the source words in order builds the answer i am hungry now. The right answer
        // gives word 804 a train_total of 1 and a mistake_total of 0.
        listOf("i", "am", "hungry", "now").forEach { choose(puzzle.findViewById(R.id.sourceRecyclerView), R.id.wordTextView, it) }
        check()
        waitFor { word(804, "train_total") == 1 }
        assertEquals(0, word(804, "mistake_total"))
        next()
        // On page 4, word 805, only pen is placed, so the answer is wrong and mistake_total
        // reaches 1.
        choose(page(4).findViewById(R.id.sourceRecyclerView), R.id.wordTextView, "pen")
        check()
        waitFor { word(805, "mistake_total") == 1 }
        next()

        // Speaking a sentence: the can't-speak hint can be shown and left; the recognizer hears every word.
        val read = page(5)
        // The can't-speak button shows on speaking tasks.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.cantSpeakButton).visibility)
        screen.findViewById<View>(R.id.cantSpeakButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The hint uses the LockedContentHint tag; cancelling it leaves the task in place.
        val hint = screen.supportFragmentManager.findFragmentByTag("LockedContentHint") as DialogFragment
        assertEquals(app.getString(R.string.words_practice_speak_mode_skip_modal), text(hint.requireView(), R.id.message))
        hint.requireDialog().cancel()
        read.findViewById<View>(R.id.recordButton).performClick()
        // The recognizer hears the whole sentence; word 806's train_total of 1 and the bravo text
        // show the answer was taken as right.
        SpeechService.testSpeak("he is a reliable friend")
        waitFor { word(806, "train_total") == 1 }
        assertEquals(app.getString(R.string.screen_unspeakable_modes_answer_bravo), text(read, R.id.resultTextView))
        // Report an issue on it.
        screen.findViewById<View>(R.id.issueButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(screen.supportFragmentManager.findFragmentByTag("FeedbackFragment"))
        next()

        // Saying a word: the recognizer hears nothing it knows, so the recording goes to speech to text.
        val say = page(6)
        // A 3200-byte file named recognized_phrase_6.wav is written to filesDir, and SpeechServers
        // is set to transcribe the next recording as over the sun.
        File(screen.filesDir, "recognized_phrase_6.wav").writeBytes(ByteArray(3200))
        SpeechServers.setNextTranscript("over the sun")
        // Two taps start and then stop the recording. The transcript is a wrong answer for 807, so
        // mistake_total becomes 1 and the transcript is shown as the answer.
        say.findViewById<View>(R.id.recordButton).performClick()
        say.findViewById<View>(R.id.recordButton).performClick()
        waitFor { word(807, "mistake_total") == 1 }
        assertEquals("over the sun", text(say, R.id.answerTextView))
        // Again, then "can't speak": the speaking tasks are dropped and the pairs come next.
        say.findViewById<View>(R.id.recordButton).performClick()
        screen.findViewById<View>(R.id.cantSpeakButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val skip = screen.supportFragmentManager.findFragmentByTag("LockedContentHint") as DialogFragment
        skip.requireView().findViewById<View>(R.id.actionButton).performClick()
        // Seven pages remain, and page 6 now holds a pairs task with translationsRecyclerView.
        waitFor { pages.adapter!!.itemCount == 7 && pages.findViewHolderForAdapterPosition(6)?.itemView?.findViewById<View>(R.id.translationsRecyclerView) != null }
        // Can't-speak hides once the speaking tasks are gone.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.cantSpeakButton).visibility)
        // Closing the practice partway finishes the screen.
        screen.findViewById<View>(R.id.closeButton).performClick()
        waitFor { screen.isFinishing }
    }
}

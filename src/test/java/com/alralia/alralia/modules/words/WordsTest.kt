package com.alralia.alralia.modules.words

import android.app.Activity
import android.content.Intent
import android.os.Looper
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
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.standins.AnalyticsServer
import com.alralia.standins.ApiServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

class WordsTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication() as Application

    private fun waitFor(done: () -> Boolean) = waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done()
    }

    private fun next(activity: Activity): Intent {
        var intent: Intent? = null
        waitFor { intent = shadowOf(activity).nextStartedActivity; intent != null }
        return intent!!
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    private fun rowAt(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Words to learn as the words tab opens it; returns the screen after it has its words. */
    private fun wordsToLearn(intent: Intent): WordsToLearnActivity {
        val screen = Robolectric.buildActivity(WordsToLearnActivity::class.java, intent).setup().get()
        waitFor { screen.findViewById<View>(R.id.loader).visibility == View.GONE }
        return screen
    }

    @Test
    fun wordsToLearnKeepsLearnedWordsSendsSkippedOnesAndOffersPracticeWhenNoneIsLeft() {
        val uid = signIn()
        val screen = wordsToLearn(Intent(app, WordsToLearnActivity::class.java).putExtra("USE_WORD_FROM_WIDGET_EXTRA", false))
        assertEquals("3", text(screen.window.decorView, R.id.totalWordsCount).filter { it.isDigit() })
        // Skip one and learn three.
        screen.findViewById<View>(R.id.skipButton).performClick()
        repeat(3) {
            screen.findViewById<View>(R.id.learnButton).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        waitFor { screen.isFinishing }
        val learned = shadowOf(screen).resultIntent.getIntArrayExtra("WORDS_TO_LEARN_EXTRA")!!
        assertEquals(3, learned.size)
        val states = ApiServer.state(uid)!!.getAsJsonObject("words")
        waitFor { states.size() == 4 }
        assertEquals(3, learned.count { states.getAsJsonObject(it.toString()).get("state").asString == "IN_PROGRESS" })
        // The internal analytics (v2) hear of the words added.
        waitFor { AnalyticsServer.events("words_add_to_practice").any { it.getAsJsonObject("properties").getAsJsonArray("ids").map { id -> id.asInt }.toSet() == learned.toSet() } }

        // Skipping every word left: none is left; continue asks for the learned words' practice.
        val again = wordsToLearn(Intent(app, WordsToLearnActivity::class.java))
        val noMore = again.findViewById<View>(R.id.noMoreWordsModal)
        var taps = 0
        while (noMore.visibility != View.VISIBLE && taps++ < 20) {
            again.findViewById<View>(R.id.skipButton).performClick()
            waitFor { again.findViewById<View>(R.id.skipButton).alpha == 1f }
        }
        assertEquals(View.VISIBLE, noMore.visibility)
        again.findViewById<View>(R.id.continueButton).performClick()
        waitFor { again.isFinishing }
        assertTrue(shadowOf(again).resultIntent.getBooleanExtra("PRACTICE_ALREADY_LEARNED_WORDS_EXTRA", false))
    }

    @Test
    fun aPracticeOnOneWordIsAnsweredCheckedSentAndLeadsToTheReward() {
        val uid = signIn()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val intent = Intent(app, WordsPracticeActivity::class.java).putExtra("PRACTICE_KIND_EXTRA", WordsPracticeKind.DEFAULT)
            .putExtra("WORDS_TO_LEARN_EXTRA", intArrayOf(801)).putExtra("DIFFICULTY_EXTRA", "").putExtra("WORDS_COUNT_EXTRA", 1)
            .putExtra("ACTIVITY_SOURCE_EXTRA", Source.WORDS)
        val screen = Robolectric.buildActivity(WordsPracticeActivity::class.java, intent).setup().get()
        screen.findViewById<View>(R.id.counterSkipButton).performClick()
        val pages = screen.findViewById<ViewPager2>(R.id.wordsTaskPager).getChildAt(0) as RecyclerView
        waitFor { pages.findViewHolderForAdapterPosition(0) != null }
        val item = pages.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("despertarse", text(item, R.id.wordTextView))
        val options = item.findViewById<RecyclerView>(R.id.optionsRecyclerView)
        assertEquals(4, options.adapter!!.itemCount)
        (0 until 4).map { rowAt(options, it) }.single { text(it, R.id.optionText) == "wake up" }.performClick()
        screen.findViewById<View>(R.id.checkButton).performClick()
        waitFor { ApiServer.state(uid)!!.getAsJsonObject("words")?.getAsJsonObject("801")?.get("train_total")?.asInt == 1 }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.nextButton).visibility)
        screen.findViewById<View>(R.id.nextButton).performClick()
        val reward = next(screen)
        assertEquals(WordsRewardActivity::class.java.name, reward.component!!.className)
        assertEquals(1, reward.getIntExtra(WordsRewardActivity.CORRECT_AMOUNT_EXTRA, 0))
        assertArrayEquals(intArrayOf(801), reward.getIntArrayExtra(WordsRewardActivity.WORDS_EXTRA))
    }
}

/*
 * Walks FirstLaunchActivity's onboarding pager page by page, checking navigation, button state,
 * the screen it launches at the end and the profile ApiServer stores. open() sets the activity
 * field that the pager and continueButton getters read, so it must run before any helper. page()
 * lays the pager out at 720x1280 so its inner RecyclerView binds the current item. pick() then
 * lays out that page's list and clicks rows by position, and next() clicks continue and waits for
 * a given page. The tips and vocabulary screens are answered through answer(), which hands a
 * result back to the activity.
 */
package com.alralia.alralia.modules.firstlaunch

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alralia.alralia.AppTest
import com.alralia.alralia.Application
import com.alralia.alralia.R
import com.alralia.alralia.modules.estimatedresults.activity.EstimatedResultsActivity
import com.alralia.alralia.modules.firstlaunch.activity.FirstLaunchActivity
import com.alralia.alralia.modules.firstlaunch.adapter.FirstLaunchPageAdapter
import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.modules.firstlaunch.model.PracticeGoal
import com.alralia.alralia.modules.tips.activity.TipsActivity
import com.alralia.alralia.modules.vocabularytest.activity.VocabularyTestActivity
import com.alralia.standins.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class FirstLaunchTest : AppTest() {

    private lateinit var activity: FirstLaunchActivity
    private val pager get() = activity.findViewById<ViewPager2>(R.id.framesContainer)
    private val continueButton get() = activity.findViewById<View>(R.id.continueButton)

    /** Opened as the onboarding router opens it. */
    private fun open() {
        activity = Robolectric.buildActivity(FirstLaunchActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), FirstLaunchActivity::class.java)).setup().get()
        // The adapter is set after setup returns, so no page can be read until it exists.
        waitUntil { pager.adapter != null }
    }

    private fun page(): View {
        // Lets 100 ms of posted work and page changes run before the layout pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 720, 1280)
        // The pager's first child is its internal RecyclerView; the !! fails the test if the
        // current page was not bound.
        return (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView
    }

    /** Taps the rows at [indexes] of the current page's list (question lists have their header first). */
    private fun pick(vararg indexes: Int) {
        val page = page()
        // Question pages put a header at adapter position 0, so pick(2) there clicks position 3.
        // The practice-goal list has no header, so its rows are clicked as given.
        val header = if (page.findViewById<RecyclerView>(R.id.firstLaunchStepRecycler) != null) 1 else 0
        val list = page.findViewById<RecyclerView>(R.id.firstLaunchStepRecycler)
            ?: page.findViewById(R.id.practiceGoalRecycler)
        // A 5000-pixel-tall layout binds rows far down the list, so
        // findViewHolderForAdapterPosition can find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 5000)
        indexes.forEach { list.findViewHolderForAdapterPosition(it + header)!!.itemView.performClick() }
    }

    private fun next(expectedPage: Int) {
        continueButton.performClick()
        waitUntil { pager.currentItem == expectedPage }
    }

    private fun answer(launched: Class<*>, data: Intent) {
        var started: Intent? = null
        // The intent is captured inside the condition because nextStartedActivityForResult removes
        // the entry it returns.
        waitUntil { started = shadowOf(activity).nextStartedActivityForResult?.intent; started != null }
        assertEquals(launched.name, started!!.component!!.className)
        // Returning RESULT_OK with data is what lets the pager leave the page that launched the
        // child screen.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data)
    }

    @Test
    fun everyAnswerGoesToTheApiAndTheLastPageOpensTheResults() {
        val uid = signIn()
        // The notification permission is granted up front; the final profile expects
        // notification_enabled to be true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        open()
        // The journey tab listens for the level chosen here.
        var broadcastLevel: Any? = null
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { broadcastLevel = intent.getSerializableExtra("SELECTED_ENGLISH_LEVEL_EXTRA") }
        }, IntentFilter("ACTION_SELECTED_ENGLISH_LEVEL_CHANGED"))
        // Sixteen pages, indices 0 to 15; the walk below ends on 15.
        assertEquals(16, pager.adapter!!.itemCount)
        // The profile checks below store each answer as its row index plus one. For example,
        // pick(2) here becomes how_you_find 3, and pick(0, 1) on the hows page becomes [1,2].
        pick(2); next(1)                                        // how did you find: social media
        page().findViewById<EditText>(R.id.nameInput).setText("Ana"); next(2)
        pick(1); next(3)                                        // age 18-34
        next(4)                                                 // welcome aboard
        pick(2); next(5)                                        // advanced
        // The broadcast carries the enum value, while the profile and the results extra carry the
        // name "ADVANCED".
        waitUntil { broadcastLevel == EnglishLevel.ADVANCED }
        pick(0, 1); next(6)                                     // hows
        pick(2); next(7)                                        // whys
        next(8)                                                 // good hands
        // Continue stays disabled on page 8 until a row is picked (stored as struggles [2]).
        // Continue then opens TipsActivity for a result instead of turning the page.
        assertFalse(continueButton.isEnabled)
        pick(1)
        continueButton.performClick()
        answer(TipsActivity::class.java, Intent().putExtra("FINISHED_TIPS_COUNT_EXTRA", 1))
        waitUntil { pager.currentItem == 9 }
        continueButton.performClick()
        answer(VocabularyTestActivity::class.java, Intent().putExtra("TEST_COMPLETED_EXTRA", true))
        waitUntil { pager.currentItem == 10 }
        pick(0, 2); next(11)                                    // topics
        next(12)                                                // good company
        pick(0); next(13)                                       // 30 minutes a day
        next(14)                                                // 19:00, notifications allowed
        next(15)                                                // summary
        // Onboarding is already marked done in local storage on the summary page, before the
        // results screen opens.
        assertFalse((RuntimeEnvironment.getApplication() as Application).localStorage.onboardingIsNeeded())

        // The personalising video would end here and show the button again.
        (pager.adapter as FirstLaunchPageAdapter).onPersonalizationComplete()
        // Gives the continue button 300 ms of looper time to be shown again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(View.VISIBLE, continueButton.visibility)
        continueButton.performClick()
        val results = shadowOf(activity).nextStartedActivity
        assertEquals(EstimatedResultsActivity::class.java.name, results.component!!.className)
        assertEquals(PracticeGoal.MINUTES_30, results.getSerializableExtra("PRACTICE_GOAL_EXTRA"))
        assertEquals("18-34", results.getStringExtra("AGE_EXTRA"))
        // HOW_EXTRA carries the how_you_find value 3, not the hows list.
        assertEquals(3, results.getIntExtra("HOW_EXTRA", 0))
        assertEquals("ADVANCED", results.getStringExtra("USER_LEVEL_EXTRA"))
        assertTrue(activity.isFinishing)

        // The profile is written asynchronously, so the test waits for notification_time before
        // reading the other fields.
        waitUntil { ApiServer.state(uid)!!.getAsJsonObject("profile").has("notification_time") }
        val profile = ApiServer.state(uid)!!.getAsJsonObject("profile")
        assertEquals(3, profile.get("how_you_find").asInt)
        assertEquals("Ana", profile.get("username").asString)
        assertEquals(2, profile.get("age").asInt)
        assertEquals("ADVANCED", profile.get("level").asString)
        assertEquals("[1,2]", profile.get("hows").toString())
        assertEquals("[3]", profile.get("whys").toString())
        assertEquals("[2]", profile.get("struggles").toString())
        assertEquals("[1,3]", profile.get("favorite_topics").toString())
        assertEquals("MINUTES_30", profile.get("practice_goal").asString)
        assertTrue(profile.get("notification_enabled").asBoolean)
        // startsWith also accepts a seconds part after 19:00.
        assertTrue(profile.get("notification_time").asString.startsWith("19:00"))
    }

    @Test
    fun backAndSkipFollowThePagesRules() {
        signIn()
        open()
        val prev = activity.findViewById<View>(R.id.prevButton)
        val skip = activity.findViewById<View>(R.id.skipTextView)
        // The first page has no way back, and back does nothing there.
        assertEquals(View.GONE, prev.visibility)
        // Back on page 0 leaves the pager where it is.
        activity.onBackPressed()
        assertEquals(0, pager.currentItem)

        next(1)
        assertEquals(View.VISIBLE, skip.visibility)
        assertEquals(View.VISIBLE, prev.visibility)
        // One letter is not a name.
        page().findViewById<EditText>(R.id.nameInput).setText("A")
        assertFalse(continueButton.isEnabled)
        // System back goes one page back, to page 0 here.
        activity.onBackPressed()
        waitUntil { pager.currentItem == 0 }
        next(1)
        // Skip on the name page goes straight to page 2 without a name, and the skip link is
        // hidden there.
        skip.performClick()
        waitUntil { pager.currentItem == 2 }
        assertEquals(View.GONE, skip.visibility)
        prev.performClick()
        waitUntil { pager.currentItem == 1 }
    }
}

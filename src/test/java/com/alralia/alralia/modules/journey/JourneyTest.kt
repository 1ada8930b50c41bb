/*
 * Exercises the journey tab of the main screen end to end. Each test signs in, marks journey items
 * done on the server through the app's own network service, launches MainActivity from the
 * package's launch intent and waits until the journey list holds the expected number of rows. Taps
 * on rows are judged by the intents MainActivity starts, which tap drains before and after the
 * click so only that tap's starts count. Results from started screens are delivered by pausing the
 * controller, calling receiveResult and resuming, and the tests then wait for the journey's
 * follow-ups: unit congratulations, rating, widget offer, locked hints and a section change.
 */
package com.alralia.alralia.modules.journey

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.chatpractice.activity.ChatPracticeActivity
import com.alralia.alralia.modules.journey.fragment.JourneyFragment
import com.alralia.alralia.modules.journeysectionslist.activity.JourneySectionsListActivity
import com.alralia.alralia.modules.main.activity.MainActivity
import com.alralia.alralia.modules.practice.activity.PracticeActivity
import com.alralia.alralia.modules.pronunciation.activity.PronunciationActivity
import com.alralia.alralia.modules.tips.activity.TipsActivity
import com.alralia.alralia.modules.unitcompleted.activity.UnitCompletedActivity
import com.alralia.alralia.modules.wordspractice.activity.WordsPracticeActivity
import com.alralia.alralia.modules.wordstolearn.activity.WordsToLearnActivity
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.networking.model.journey.JourneyItemProgressRequest
import com.alralia.alralia.services.localstorage.LocalStorage
import com.alralia.standins.ApiServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

class JourneyTest : AppTest() {

    /**
     * Saves progress for each id in turn, blocking until every call returns, so the server already
     * holds it before the screen loads.
     */
    private fun complete(vararg itemIds: Int) = runBlocking {
        itemIds.forEach { NetworkApi.service.saveJourneyV3ItemProgress(JourneyItemProgressRequest(it, false)) }
    }

    /** The app's start for a returning user: the main screen opens on the journey tab. */
    private fun start(count: Int = 10): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        // Clearing the onboarding flag sends the launch to the main screen with its journey tab
        // rather than to onboarding.
        LocalStorage.createInstance(app).setOnboardingIsNeeded(false)
        val controller = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        // Loading counts as done only when the adapter reports exactly count rows; a missing
        // fragment, view or adapter reads as 0, so the wait goes on until they exist.
        waitUntil(20_000) { (items(controller.get())?.adapter?.itemCount ?: 0) == count }
        return controller
    }

    /**
     * Null until MainActivity has attached a JourneyFragment; the first one found is used.
     */
    private fun journey(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<JourneyFragment>().firstOrNull()
    private fun items(main: MainActivity) = journey(main)?.view?.findViewById<RecyclerView>(R.id.journeyItemsRecyclerView)

    /**
     * Pops every intent still queued on the activity's shadow, leaving the queue empty.
     */
    private fun drain(main: Activity) = generateSequence { shadowOf(main).nextStartedActivity }.toList()

    /**
     * Empties the queue, lays the list out 720 px wide and up to 20000 px tall so the row at
     * position has a view holder, clicks it, and waits until at least one new intent is drained;
     * the last one in the drained list is returned.
     */
    private fun tap(main: MainActivity, position: Int): Intent {
        drain(main)
        val list = items(main)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, 20000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        var started: List<Intent> = emptyList()
        waitUntil { started = drain(main); started.isNotEmpty() }
        return started.last()
    }

    @Test
    fun journeyShowsTheSectionAndEachItemOpensItsScreen() {
        signIn()
        // With five items done, the list loads with ten rows, start's default count.
        complete(921, 922, 923, 924, 925)
        val main = start().get()
        val fragment = journey(main)!!
        assertEquals("First steps", fragment.requireView().findViewById<TextView>(R.id.sectionsButton).text.toString())
        // unit, words, episode, tips, phrases, unit, video, chat (current), words in progress; then the next section
        assertEquals(WordsToLearnActivity::class.java.name, tap(main, 1).component!!.className)
        val episode = tap(main, 2)
        assertEquals(PracticeActivity::class.java.name, episode.component!!.className)
        // The episode row carries its episode id, 11; a missing extra would read as the default 0.
        assertEquals(11, episode.getIntExtra("EPISODE_ID_EXTRA", 0))
        assertEquals(TipsActivity::class.java.name, tap(main, 3).component!!.className)
        // Positions 4 and 6 are checked only by their extras, PACK_ID_EXTRA 401 and TIP_ID_EXTRA
        // 311.
        assertEquals(401, tap(main, 4).getIntExtra("PACK_ID_EXTRA", 0))
        assertEquals(311, tap(main, 6).getIntExtra("TIP_ID_EXTRA", 0))
        val chat = tap(main, 7)
        assertEquals(ChatPracticeActivity::class.java.name, chat.component!!.className)
        assertEquals(501, chat.getIntExtra("CHAT_ID_EXTRA", 0))
        // Not reached yet: a hint instead of a screen.
        val list = items(main)!!
        // Clicked directly rather than through tap, since this row starts no screen and tap would
        // wait for one.
        list.findViewHolderForAdapterPosition(8)!!.itemView.performClick()
        waitUntil { main.supportFragmentManager.findFragmentByTag("LockedContentHint") != null }
    }

    @Test
    fun finishingTheUnitCongratulatesAndAsksForARating() {
        // The uid is kept to read this user's feedback from ApiServer later.
        val uid = signIn()
        // With three items done, the row at position 4 opens the pronunciation screen.
        complete(921, 922, 923)
        val controller = start()
        val main = controller.get()
        val pronunciation = tap(main, 4)
        assertEquals(PronunciationActivity::class.java.name, pronunciation.component!!.className)
        // Item 924 is marked done before the pronunciation result comes back, which is what makes
        // the resume lead to UnitCompletedActivity below.
        complete(924)
        // The result is delivered between pause and resume, the order a return from another screen
        // goes through.
        controller.pause()
        shadowOf(main).receiveResult(pronunciation, Activity.RESULT_CANCELED, null)
        controller.resume()
        var started: List<Intent> = emptyList()
        // Other screens may start in the same pass; each pass replaces started with what was
        // drained, and the wait stops once any of them targets UnitCompletedActivity.
        waitUntil { started = drain(main); started.any { it.component!!.className == UnitCompletedActivity::class.java.name } }
        // UNIT_NUMBER_EXTRA is 1; a missing extra would read as 0.
        assertEquals(1, started.first { it.component!!.className == UnitCompletedActivity::class.java.name }.getIntExtra("UNIT_NUMBER_EXTRA", 0))
        val fragment = journey(main)!!
        // The rating modal lives in the journey fragment's child fragment manager, not the
        // activity's.
        waitUntil { fragment.childFragmentManager.findFragmentByTag("FiveStarRateModal") != null }
        // Five stars go straight to the server.
        fragment.childFragmentManager.setFragmentResult("FIVE_STAR_RATE_MODAL_RESULT_KEY", bundleOf("RATE_RESULT_PARAM" to 5))
        waitUntil { ApiServer.state(uid)!!.getAsJsonArray("feedback")?.size() == 1 }
        // The feedback body holds the rate and the item last completed, 924.
        val body = ApiServer.state(uid)!!.getAsJsonArray("feedback")[0].asJsonObject["body"].asJsonObject
        assertEquals(5, body["rate"].asInt)
        assertEquals(924, body["item"].asInt)
        // Fewer stars ask for words.
        fragment.childFragmentManager.setFragmentResult("FIVE_STAR_RATE_MODAL_RESULT_KEY", bundleOf("RATE_RESULT_PARAM" to 2))
        // The feedback screen is looked for in the activity's fragment manager, unlike the rating
        // modal.
        waitUntil { main.supportFragmentManager.findFragmentByTag("FeedbackFragment") != null }
    }

    @Test
    fun lockedSectionHintsAtTheSubscriptionAndTheSectionsListReturnsToAnother() {
        signIn()
        // Seven items done moves the open item into the section described below, so start waits
        // for four rows instead of ten.
        complete(921, 922, 923, 924, 925, 926, 927)
        // The open item is in the premium section: a unit and three locked items, no next section.
        val controller = start(4)
        val main = controller.get()
        val fragment = journey(main)!!
        controller.pause().resume()
        waitUntil { fragment.childFragmentManager.findFragmentByTag("JourneyLockedItemHint") != null }
        // Anything started so far is dropped so that single() below sees only the sections list.
        drain(main)
        fragment.requireView().findViewById<View>(R.id.sectionsButton).performClick()
        val sections = drain(main).single()
        assertEquals(JourneySectionsListActivity::class.java.name, sections.component!!.className)
        controller.pause()
        // Section 901 comes back as the choice; after resume the list goes back to ten rows.
        shadowOf(main).receiveResult(sections, Activity.RESULT_OK, Intent().putExtra("SELECTED_SECTION_ID_EXTRA", 901))
        controller.resume()
        // The first section, done, with the next section after it.
        waitUntil { items(main)?.adapter?.itemCount == 10 }
    }

    @Test
    fun theScrollButtonPointsToTheCurrentItemAndBringsItBack() {
        signIn()
        complete(921, 922, 923, 924, 925)
        val main = start().get()
        val button = journey(main)!!.requireView().findViewById<View>(R.id.scrollButton)
        // The top of the list in a short window: the current item (the chat, 7) is below it.
        val list = items(main)!!
        val layoutManager = list.layoutManager as LinearLayoutManager
        // Scrolled to the top and laid out 400 px high, the list keeps row 7 out of view, which is
        // when the scroll button shows.
        layoutManager.scrollToPosition(0)
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 400)
        assertTrue(layoutManager.findLastVisibleItemPosition() < 7)
        assertTrue(button.isVisible)
        // The button is drawn flipped vertically, scaleY -1, while the current row lies below the
        // visible part.
        assertEquals(-1f, button.scaleY)
        // The button scrolls to the current item, and goes.
        button.performClick()
        // Fifty 20 ms steps move the main looper one full second on, so the smooth scroll can run.
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
        // The list's next layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 400)
        // After the scroll, row 7 or a later one is in view and the button is hidden.
        assertTrue(layoutManager.findLastVisibleItemPosition() >= 7)
        assertFalse(button.isVisible)
    }

    @Test
    fun theFirstWordsPracticeOffersTheDailyWordsWidgetThenTheRating() {
        val uid = signIn()
        val app = RuntimeEnvironment.getApplication()
        // Pinning app widgets is reported as supported, which the widget offer later in this test
        // needs.
        shadowOf(AppWidgetManager.getInstance(app)).setRequestPinAppWidgetSupported(true)
        // No items are done, and the list still has ten rows.
        val controller = start()
        val main = controller.get()
        // A new user's words: chosen on their screen, then practised.
        val toLearn = tap(main, 1)
        assertEquals(WordsToLearnActivity::class.java.name, toLearn.component!!.className)
        controller.pause()
        // Three word ids returned from the words screen lead the journey to start
        // WordsPracticeActivity.
        shadowOf(main).receiveResult(toLearn, Activity.RESULT_OK, Intent().putExtra("WORDS_TO_LEARN_EXTRA", intArrayOf(801, 802, 803)))
        controller.resume()
        var practice: Intent? = null
        waitUntil { practice = drain(main).lastOrNull(); practice != null }
        assertEquals(WordsPracticeActivity::class.java.name, practice!!.component!!.className)
        // The practice ends: the server keeps the item, the practice screen counts it.
        complete(921)
        // The stored practice count for this uid is set to 1, so the journey sees its first words
        // practice when the result arrives.
        LocalStorage.createInstance(app).setWordsPracticeCount(uid, 1)
        controller.pause()
        shadowOf(main).receiveResult(practice, Activity.RESULT_OK, null)
        controller.resume()
        val fragment = journey(main)!!
        waitUntil { fragment.childFragmentManager.findFragmentByTag("DailyWordsWidgetModal") != null }
        // Adding the widget, then the rating prompt.
        val modal = fragment.childFragmentManager.findFragmentByTag("DailyWordsWidgetModal") as DialogFragment
        // Tapping add in the widget modal leads on to the rating modal.
        modal.requireView().findViewById<View>(R.id.addButton).performClick()
        waitUntil { fragment.childFragmentManager.findFragmentByTag("FiveStarRateModal") != null }
    }
}

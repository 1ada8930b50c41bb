/*
 * These Robolectric tests build WordsListActivity from an intent with the extras the words tab
 * passes, wait until its loader is gone, and then drive its RecyclerView rows, the sort-selector
 * dialog and the continue button. The first test checks sorting, audio playback, and that continue
 * starts WordsPracticeActivity with the pack's kind, id and source. The second checks the empty
 * completed-words state, then delivers a practice result back to the screen and expects the widget
 * modal followed by feedback. Both tests call signIn before opening a screen.
 */
package com.alralia.alralia.modules.wordslist

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.AppTest
import com.alralia.alralia.Application
import com.alralia.alralia.R
import com.alralia.alralia.modules.sortkindselector.fragment.SortKindSelectorFragment
import com.alralia.alralia.modules.words.model.WordsPracticeKind
import com.alralia.alralia.modules.wordslist.activity.WordsListActivity
import com.alralia.alralia.modules.wordspractice.activity.WordsPracticeActivity
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.user.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class WordsListTest : AppTest() {

    /**
     * The Robolectric application is cast to the app's Application so that its localStorage can be
     * read and written; the getter fetches it again on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication() as Application

    /**
     * Row 0 is the header (it holds the sort button and the title), so the words start at row 1.
     * For example, an itemCount of 4 reads rows 1 to 3 and gives three words.
     */
    private fun words(list: RecyclerView) = (1 until list.adapter!!.itemCount).map { list.itemAt(it).findViewById<TextView>(R.id.textView).text.toString() }

    /** The list as the words tab opens it (WordsRouter.openWordsList). */
    private fun open(kind: WordsPracticeKind, packId: Int = 0, title: String = ""): ActivityController<WordsListActivity> {
        val intent = Intent(app, WordsListActivity::class.java).putExtra("PRACTICE_KIND_EXTRA", kind).putExtra("PACK_ID_EXTRA", packId)
            .putExtra("PACK_TITLE_EXTRA", title).putExtra("PACK_ICON_EXTRA", "").putExtra("DIFFICULTY_EXTRA", "").putExtra("WORDS_COUNT_EXTRA", 3)
        // Robolectric's setup() takes the activity through create, start and resume, so its views
        // exist before the loader is checked.
        val controller = Robolectric.buildActivity(WordsListActivity::class.java, intent).setup()
        // The rows are read only after the loader view is GONE, which means the list has finished
        // loading.
        waitFor { controller.get().findViewById<View>(R.id.loader).visibility == View.GONE }
        return controller
    }

    @Test
    fun aPackListsItsWordsSortedPlaysOneAndStartsItsPractice() {
        signIn()
        app.localStorage.setCurrentWordsSortKind(com.alralia.alralia.modules.sortkindselector.model.SortKind.CREATED_DESC)
        val screen = open(WordsPracticeKind.PACKS, 851, "Feelings").get()
        val list = screen.findViewById<RecyclerView>(R.id.wordsRecyclerView)
        // The count of 4 is one header row plus the three words of pack 851 that are checked after
        // sorting.
        assertEquals(4, list.adapter!!.itemCount)
        assertEquals(screen.getString(R.string.personalizing_button_start), screen.findViewById<TextView>(R.id.continueButton).text.toString())

        // Sort A to Z through the sort selector.
        list.itemAt(0).findViewById<View>(R.id.sortButton).performClick()
        // Idling the main looper lets the click's fragment transaction commit, so the dialog can
        // be found by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        val sorter = screen.supportFragmentManager.findFragmentByTag(SortKindSelectorFragment::class.simpleName) as DialogFragment
        val kinds = sorter.requireView().findViewById<RecyclerView>(R.id.sortKindRecyclerView)
        // Four sort kinds are offered; the first row is clicked to get the A-to-Z order.
        assertEquals(4, kinds.adapter!!.itemCount)
        kinds.itemAt(0).performClick()
        // The header row shows the pack's title from the list that comes once the row is there.
        waitFor { words(list) == listOf("feel blue", "on edge", "over the moon") && list.itemAt(0).findViewById<TextView>(R.id.titleTextView).text.toString() == "Feelings" }

        // A word's audio: its stop button shows while it plays.
        list.itemAt(2).findViewById<View>(R.id.buttonPlay).performClick()
        waitUntil { list.itemAt(2).findViewById<View>(R.id.buttonStop).visibility == View.VISIBLE }

        screen.findViewById<View>(R.id.continueButton).performClick()
        // The shadow records the intent the screen passed to startActivity, and that intent is
        // what the following assertions inspect.
        val practice = shadowOf(screen).nextStartedActivity
        assertEquals(WordsPracticeActivity::class.java.name, practice.component!!.className)
        assertEquals(WordsPracticeKind.PACKS, practice.getSerializableExtra("PRACTICE_KIND_EXTRA"))
        assertEquals(851, practice.getIntExtra("PACK_ID_EXTRA", 0))
        assertEquals(Source.WORDS, practice.getSerializableExtra("ACTIVITY_SOURCE_EXTRA"))
    }

    @Test
    fun afterAPracticeTheWidgetModalThenFeedbackAndAnEmptyListSaysSo() {
        signIn()
        val user = User().id
        // Pin-widget support is switched on in the shadow so that the widget modal is expected
        // after the practice.
        shadowOf(AppWidgetManager.getInstance(app)).setRequestPinAppWidgetSupported(true)
        // The practice count of 1 is the same number under which the modal-shown flag is checked
        // at the end.
        app.localStorage.setWordsPracticeCount(user, 1)
        // A new user has learned nothing yet.
        val empty = open(WordsPracticeKind.COMPLETED).get()
        // An empty completed list shows the no-items message and hides the continue button.
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.noItemsMessageText).visibility)
        assertEquals(View.GONE, empty.findViewById<View>(R.id.continueButton).visibility)

        // Back from the first practice: the daily-words widget modal, and after it the first feedback.
        val controller = open(WordsPracticeKind.PACKS, 851, "Feelings")
        val screen = controller.get()
        screen.findViewById<View>(R.id.continueButton).performClick()
        val done = Intent().putExtra("PACK_ID_EXTRA", 851).putExtra("WORDS_TO_LEARN_EXTRA", intArrayOf(807))
        // This delivers RESULT_OK to the screen for the practice it just started, carrying pack
        // 851 and word 807 as if that practice had finished.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivity, Activity.RESULT_OK, done)
        // Pausing and resuming runs the screen's resume path after the result has arrived.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        val modal = screen.supportFragmentManager.findFragmentByTag("DailyWordsWidgetModal") as DialogFragment
        modal.requireView().findViewById<View>(R.id.addButton).performClick()
        // The click on add must settle before the feedback fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(screen.supportFragmentManager.findFragmentByTag("FeedbackFragment"))
        // The flag is stored for this user and practice count 1, which matches the count set
        // before the practice.
        assertTrue(app.localStorage.getDailyWordsWidgetModalShown(user, 1))
    }
}

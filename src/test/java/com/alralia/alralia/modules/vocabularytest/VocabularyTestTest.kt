/*
 * Drives the vocabulary-test screen under Robolectric for a signed-in user and reads the answers
 * back from ApiServer's state, keyed by the uid that signIn returns. open builds the activity with
 * fixed extras. currentPage forces a layout so the shown word's view holder exists. One test
 * answers five words and checks that the result reports completion. The other closes the screen
 * early, or has the API refuse the test while signed out, and checks that no completion is
 * reported.
 */
package com.alralia.alralia.modules.vocabularytest

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.vocabularytest.activity.VocabularyTestActivity
import com.alralia.standins.ApiServer
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class VocabularyTestTest : AppTest() {

    /** Opened with the extras the first-launch router passes. */
    private fun open(): VocabularyTestActivity {
        // START_PRACTICE_AFTER_EXTRA is false here, and both tests read it back from the result
        // with a default of true, so an absent extra fails those checks.
        val intent = Intent(RuntimeEnvironment.getApplication(), VocabularyTestActivity::class.java)
            .putExtra("START_PRACTICE_AFTER_EXTRA", false)
            .putExtra("DELETE_PREVIOUS_EXTRA", true)
            .putExtra("ANIMATE_PREPARE_WORD_SET_EXTRA", false)
        return Robolectric.buildActivity(VocabularyTestActivity::class.java, intent).setup().get()
    }

    private fun currentPage(activity: VocabularyTestActivity): View {
        val pager = activity.findViewById<ViewPager2>(R.id.wordsPager)
        // ViewPager2 creates no pages until it is measured and laid out; without this fixed
        // 720x1000 pass the holder lookup returns null and the !! throws.
        pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 720, 1000)
        // Child 0 of a ViewPager2 is its internal RecyclerView, which holds the page view holders.
        val list = pager.getChildAt(0) as RecyclerView
        return list.findViewHolderForAdapterPosition(pager.currentItem)!!.itemView
    }

    @Test
    fun fiveAnswersGiveTheResultAndTheWordPlays() {
        val uid = signIn()
        val activity = open()
        val pager = activity.findViewById<ViewPager2>(R.id.wordsPager)
        // The words arrive from the API asynchronously, so the adapter stays empty until then.
        waitUntil { (pager.adapter?.itemCount ?: 0) > 0 }
        val know = activity.findViewById<View>(R.id.knowButton)
        val next = activity.findViewById<View>(R.id.nextButton)

        val page = currentPage(activity)
        assertTrue(page.findViewById<TextView>(R.id.wordTextView).text.isNotEmpty())
        // Playing the word swaps its play button for the stop button.
        page.findViewById<View>(R.id.wordButtonPlay).performClick()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.wordButtonStop).visibility)

        // A tap while the last answer is still being saved is ignored, so each is tapped until the API has it.
        fun answers() = ApiServer.state(uid)?.getAsJsonObject("vocabulary_test")?.getAsJsonArray("answers")?.size() ?: 0
        // Odd i taps know and even i taps don't know, so answers 1, 3 and 5 are known and 2 and 4
        // are not: five in all.
        for (i in 1..5) {
            val button = if (i % 2 == 1) know else activity.findViewById<View>(R.id.doNotKnowButton)
            // The click fires only while fewer than i answers are stored, so repeating the tap
            // cannot record an extra answer once the save has landed.
            waitUntil { if (answers() < i) button.performClick(); answers() >= i }
        }
        // After the fifth answer the answer buttons go and next shows; the completed flag is
        // already in the result before next is tapped.
        waitUntil { next.visibility == View.VISIBLE }
        assertFalse(know.visibility == View.VISIBLE)
        assertEquals(5, answers())
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("TEST_COMPLETED_EXTRA", false))

        next.performClick()
        assertTrue(activity.isFinishing)
        assertFalse(shadowOf(activity).resultIntent.getBooleanExtra("START_PRACTICE_AFTER_EXTRA", true))
    }

    @Test
    fun closingEarlyOrFailingToLoadEndsWithoutAResult() {
        signIn()
        val early = open()
        waitUntil { (early.findViewById<ViewPager2>(R.id.wordsPager).adapter?.itemCount ?: 0) > 0 }
        // Closes after the words have loaded but before any answer is given.
        early.findViewById<View>(R.id.closeButton).performClick()
        assertTrue(early.isFinishing)
        // hasExtra is used instead of getBooleanExtra because the extra must be absent, not merely
        // false.
        assertFalse(shadowOf(early).resultIntent.hasExtra("TEST_COMPLETED_EXTRA"))

        // Signed out, the API refuses the test: the screen closes by itself.
        FirebaseAuth.getInstance().signOut()
        val refused = open()
        // Nothing is tapped here: the screen finishes on its own once the request fails.
        waitUntil { refused.isFinishing }
        assertFalse(shadowOf(refused).resultIntent.getBooleanExtra("START_PRACTICE_AFTER_EXTRA", true))
    }
}

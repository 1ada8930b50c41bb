/*
 * Walks the estimated results screen, opened with a 30-minute practice goal, through its four
 * pages and checks where the last page leads: to the paywall when paywall info was fetched
 * beforehand, otherwise just closed. open fetches the current paywall info through PaywallService
 * first, then starts the activity with the extras the first-launch router passes. Page values are
 * read from the ViewPager2's inner RecyclerView after a manual layout, and the expected numbers
 * come from the PracticeGoal enum, so they follow any change to its values.
 */
package com.alralia.alralia.modules.estimatedresults

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.estimatedresults.activity.EstimatedResultsActivity
import com.alralia.alralia.modules.firstlaunch.model.PracticeGoal
import com.alralia.alralia.modules.paywall.activity.PaywallActivity
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.paywall.PaywallService
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class EstimatedResultsTest : AppTest() {

    /** The paywall info as the main screen fetched it, then the screen as the first-launch router opens it. */
    private fun open(): EstimatedResultsActivity {
        // Fetched before the activity starts; when signed out, as in the second test, this leaves
        // no paywall info to show.
        runBlocking { PaywallService(NetworkApi.service).fetchCurrentPaywallInfo() }
        val intent = Intent(RuntimeEnvironment.getApplication(), EstimatedResultsActivity::class.java)
            .putExtra("PRACTICE_GOAL_EXTRA", PracticeGoal.MINUTES_30)
            .putExtra("ENGAGEMENT_RATE_EXTRA", 0.5f)
            .putExtra("AGE_EXTRA", "25-34")
            .putExtra("USER_LEVEL_EXTRA", "BEGINNER")
        return Robolectric.buildActivity(EstimatedResultsActivity::class.java, intent).setup().get()
    }

    private fun pageValue(pager: ViewPager2): String {
        // ViewPager2 holds its pages in a child RecyclerView that has no view holders until laid
        // out, hence the fixed 720x1200 layout.
        pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 720, 1200)
        // Child 0 of the pager is that RecyclerView; the holder at currentItem is the page now
        // shown.
        val holder = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!
        return holder.itemView.findViewById<TextView>(R.id.resultValueText).text.toString()
    }

    @Test
    fun fourPagesFromThePracticeGoalThenThePaywall() {
        signIn()
        storeShowsProducts()
        val activity = open()
        val pager = activity.findViewById<ViewPager2>(R.id.resultsPager)
        val prev = activity.findViewById<View>(R.id.prevButton)
        val next = activity.findViewById<View>(R.id.continueButton)
        waitUntil { pager.adapter!!.itemCount == 4 }
        // Page 0 shows wordsOneWeek and page 1 phrasesFourWeeks for the 30-minute goal.
        assertEquals(PracticeGoal.MINUTES_30.wordsOneWeek.toString(), pageValue(pager))
        // The back button is hidden on page 0 and shown from page 1.
        assertEquals(View.GONE, prev.visibility)

        next.performClick()
        assertEquals(1, pager.currentItem)
        assertEquals(PracticeGoal.MINUTES_30.phrasesFourWeeks.toString(), pageValue(pager))
        assertEquals(View.VISIBLE, prev.visibility)
        prev.performClick()
        assertEquals(0, pager.currentItem)
        repeat(3) { next.performClick() }
        // From page 3, back steps to page 2 instead of closing the screen.
        activity.onBackPressed()
        assertEquals(2, pager.currentItem)
        assertTrue(!activity.isFinishing)

        // The first click returns to page 3, the second goes past the last page, which starts the
        // paywall and finishes.
        next.performClick(); next.performClick()
        val paywall = shadowOf(activity).nextStartedActivity
        assertEquals(PaywallActivity::class.java.name, paywall.component!!.className)
        assertEquals(Source.FIRST_LAUNCH, paywall.getSerializableExtra("ACTIVITY_SOURCE_EXTRA"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutPaywallInfoTheLastPageJustCloses() {
        FirebaseAuth.getInstance().signOut()
        val activity = open()
        val pager = activity.findViewById<ViewPager2>(R.id.resultsPager)
        // Three clicks reach page 3; the fourth, with no paywall info, finishes without starting
        // anything.
        repeat(4) { activity.findViewById<View>(R.id.continueButton).performClick() }
        assertEquals(3, pager.currentItem)
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}

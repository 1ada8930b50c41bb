/*
 * Checks the unit-completed screen as the journey opens it after a first unit. The test saves the
 * unit's items, opens the screen with the unit and section extras, and waits for its loader to
 * hide. It expects four pager pages, the unit count shown as 1 and a share button that opens
 * ShareImageActivity. Continue then steps through the pages, turns into the close label on the
 * last one and finishes the screen on the next tap.
 */
package com.alralia.alralia.modules.unitcompleted

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.shareimage.activity.ShareImageActivity
import com.alralia.alralia.modules.unitcompleted.activity.UnitCompletedActivity
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.networking.model.journey.JourneyItemProgressRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class UnitCompletedTest : AppTest() {

    /** A user of its own: the sign-in stand-in keeps the last user across tests. */

    @Test
    fun unitCompletedShowsTheUnitSectionAndAwardsPageByPageAndShares() {
        signIn()
        // The first unit done: the journey award's first level is earned.
        runBlocking { (921..924).forEach { NetworkApi.service.saveJourneyV3ItemProgress(JourneyItemProgressRequest(it, false)) } }
        // As the journey opens it.
        val intent = Intent(RuntimeEnvironment.getApplication(), UnitCompletedActivity::class.java)
            .putExtra("UNIT_NUMBER_EXTRA", 1).putExtra("SHOW_SECTION_COMPLETED_EXTRA", true)
            .putExtra("SECTION_NUMBER_EXTRA", 1).putExtra("SECTION_NAME_EXTRA", "First steps")
            .putExtra("SECTION_IMAGE_EXTRA", "").putExtra("SECTION_LESSONS_EXTRA", 7)
        val activity = Robolectric.buildActivity(UnitCompletedActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        waitUntil { activity.findViewById<View>(R.id.loader).visibility == View.GONE }
        // unit, section, the earned award, the awards in progress
        assertEquals(4, pager.adapter!!.count)
        assertEquals("1", activity.findViewById<TextView>(R.id.unitCompletedCount).text.toString())
        activity.findViewById<View>(R.id.shareUnitCompletedButton).performClick()
        assertEquals(ShareImageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val next = activity.findViewById<Button>(R.id.continueButton)
        // Three taps go from page 0 to page 3, the last of the four pages.
        repeat(3) { next.performClick() }
        assertEquals(3, pager.currentItem)
        assertEquals(activity.getString(R.string.screen_practice_modal_exit_button_close), next.text.toString())
        // On the last page, continue closes the screen instead of paging.
        next.performClick()
        assertTrue(activity.isFinishing)
    }
}

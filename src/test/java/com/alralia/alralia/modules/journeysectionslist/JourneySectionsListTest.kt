/*
 * Opens the journey sections list for a signed-in user and waits until it holds two sections and
 * the loader is gone. It then checks the two ways a row reacts to a tap. A section not yet reached
 * shows a LockedContentHint and keeps the screen open. The first section sets RESULT_OK with its
 * id, 901, and finishes.
 */
package com.alralia.alralia.modules.journeysectionslist

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.journeysectionslist.activity.JourneySectionsListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class JourneySectionsListTest : AppTest() {

    /** A user of its own: the sign-in stand-in keeps the last user across tests. */

    @Test
    fun sectionsListShowsTheSectionsAndChoosingOneReturnsIt() {
        signIn()
        val activity = Robolectric.buildActivity(JourneySectionsListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.sectionsRecyclerView)
        // The adapter must report exactly two rows; the loader is checked only after that.
        waitUntil { list.adapter?.itemCount == 2 }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loader).visibility)
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, 6000)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Section 1", first.findViewById<TextView>(R.id.sectionNameView).text.toString())
        // The second section is not reached yet: a hint, the list stays.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.sectionDataContainer).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("LockedContentHint") != null)
        assertFalse(activity.isFinishing)
        first.findViewById<View>(R.id.sectionDataContainer).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(901, shadowOf(activity).resultIntent.getIntExtra(JourneySectionsListActivity.SELECTED_SECTION_ID_EXTRA, -1))
        assertTrue(activity.isFinishing)
    }
}

/*
 * Opens the English level screen as the settings router does and checks both outcomes of pressing
 * next: a changed level is saved to the server, returned as an OK result and followed by a details
 * page, while the level already shown closes the screen as cancelled. The helpers lay the list out
 * by hand at a fixed size so its three rows exist as child views, find a row by its displayed
 * title and read selection from the visibility of the row's border. Saves are checked in
 * ApiServer's profile for the signed-in uid.
 */
package com.alralia.alralia.modules.englishlevel

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.components.StaticViewPager
import com.alralia.alralia.modules.englishlevel.activity.EnglishLevelActivity
import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.standins.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class EnglishLevelTest : AppTest() {

    /** Opened as the settings router opens it: with the user's current level, if known. */
    private fun open(current: EnglishLevel?): EnglishLevelActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), EnglishLevelActivity::class.java)
        // The extra is left out, not set to null, when no level is known; the screen then takes
        // the level from the server.
        if (current != null) intent.putExtra("CURRENT_ENGLISH_LEVEL_EXTRA", current)
        return Robolectric.buildActivity(EnglishLevelActivity::class.java, intent).setup().get()
    }

    private fun row(activity: EnglishLevelActivity, level: EnglishLevel): View {
        val list = activity.findViewById<RecyclerView>(R.id.englishLevelRecyclerView)
        // Robolectric lays nothing out by itself, so the list is measured and placed at 720x5000
        // px, tall enough for all three rows to be bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 5000)
        assertEquals(3, list.childCount)
        val title = activity.getString(level.titleResource)
        // Rows are matched on the title text, so the lookup uses the current locale's string for
        // the level's titleResource.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.itemTitleLabel).text == title }
    }

    private fun selected(activity: EnglishLevelActivity, level: EnglishLevel) =
        row(activity, level).findViewById<View>(R.id.itemBorder).visibility == View.VISIBLE

    @Test
    fun selectingAdvancedSavesItAndShowsTheDetails() {
        val uid = signIn()
        val activity = open(EnglishLevel.BEGINNER)
        assertTrue(selected(activity, EnglishLevel.BEGINNER))

        row(activity, EnglishLevel.ADVANCED).performClick()
        // Selection may change after the click returns, hence the wait before checking that the
        // old row lost its border.
        waitUntil { selected(activity, EnglishLevel.ADVANCED) }
        assertFalse(selected(activity, EnglishLevel.BEGINNER))
        activity.findViewById<View>(R.id.nextButton).performClick()

        // After a save the next button hides and the pager moves to page 1, the details page,
        // while the activity stays open.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.nextButton).visibility)
        assertEquals(1, activity.findViewById<StaticViewPager>(R.id.mainPager).currentItem)
        assertTrue(activity.findViewById<TextView>(R.id.detailsTitleView).text.isNotEmpty())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(EnglishLevel.ADVANCED,
            shadowOf(activity).resultIntent.getSerializableExtra("SELECTED_ENGLISH_LEVEL_EXTRA"))
        // The profile save reaches the server asynchronously; the level is stored by its enum
        // name.
        waitUntil { ApiServer.state(uid)!!.getAsJsonObject("profile")?.get("level")?.asString == "ADVANCED" }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun withoutALevelTheServersIsFetchedAndTheSameLevelClosesUnsaved() {
        val uid = signIn()
        val activity = open(null)
        // The server has no level for a new user: it reads as intermediate.
        waitUntil { selected(activity, EnglishLevel.INTERMEDIATE) }

        // Next with the level unchanged: the screen finishes at once, the profile gets no level
        // and the result is cancelled.
        activity.findViewById<View>(R.id.nextButton).performClick()
        assertTrue(activity.isFinishing)
        assertNull(ApiServer.state(uid)?.getAsJsonObject("profile")?.get("level"))
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}

package com.alralia.alralia.modules.courselist

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.courselist.activity.CourseListActivity
import com.alralia.alralia.modules.episodeinfo.activity.EpisodeInfoActivity
import com.alralia.alralia.modules.episodes.activity.EpisodesActivity
import com.alralia.alralia.modules.moreaboutcourse.activity.MoreAboutCourseActivity
import com.alralia.alralia.networking.model.episodes.CourseData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class CourseListTest : AppTest() {

    /** A user of its own: the sign-in stand-in keeps the last user across tests. */

    private fun started(activity: Activity): List<Intent> =
        generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    /**
     * Opens the episodes screen for [courseId] and waits until its list holds more than two rows;
     * course 2 gives three, the header at position 0 and the episodes at 1 and 2.
     */
    private fun episodes(courseId: Int): EpisodesActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), EpisodesActivity::class.java).putExtra("COURSE_ID_EXTRA", courseId)
        val activity = Robolectric.buildActivity(EpisodesActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.episodes_view)
        waitUntil { (list.adapter?.itemCount ?: 0) > 2 }
        return activity
    }

    @Test
    fun courseListShowsCoursesWithProgressAndOpensTheTappedCourse() {
        signIn()
        val activity = Robolectric.buildActivity(CourseListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.courseListRecyclerView)
        waitUntil { (list.adapter?.itemCount ?: 0) == 3 }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loader).visibility)
        // itemAt lays the list out first, so the holder at position 2 exists.
        val row = list.itemAt(2)
        assertTrue(row.findViewById<TextView>(R.id.progressLabel).text.startsWith("0/2"))
        // Drops intents queued before the tap, so that single() below fails on none or on more
        // than one.
        started(activity)
        row.performClick()
        val next = started(activity).single()
        assertEquals(EpisodesActivity::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("COURSE_ID_EXTRA", 0))
    }

    @Test
    fun episodesListTheCourseWithLocksAndOpenEpisodeInfo() {
        signIn()
        val activity = episodes(2)
        val list = activity.findViewById<RecyclerView>(R.id.episodes_view)
        assertEquals(3, list.adapter!!.itemCount)
        // The first visit opens "more about the course" once.
        val more = started(activity).single { it.component!!.className == MoreAboutCourseActivity::class.java.name }
        // The details screen gets the whole course as a parcelable, and its id matches the opened
        // course.
        assertEquals(2, more.getParcelableExtra<CourseData>("COURSE_DATA_EXTRA")!!.id)
        assertEquals("1", list.itemAt(1).findViewById<TextView>(R.id.numericLabel).text.toString())
        // The second episode needs a subscription: a lock, no number.
        val locked = list.itemAt(2)
        // A locked episode shows an empty number label, not a missing view.
        assertEquals("", locked.findViewById<TextView>(R.id.numericLabel).text.toString())
        assertEquals("Your greatest strength", locked.findViewById<TextView>(R.id.episodeTitle).text.toString())
        list.itemAt(1).performClick()
        val info = started(activity).single()
        assertEquals(EpisodeInfoActivity::class.java.name, info.component!!.className)
        // Episode info is opened with the extra key episodeId; position 1 holds episode 13.
        assertEquals(13, info.getIntExtra("episodeId", 0))
        // The header's button opens the course's details again.
        list.itemAt(0).findViewById<View>(R.id.moreAboutCourseButton).performClick()
        assertEquals(MoreAboutCourseActivity::class.java.name, started(activity).single().component!!.className)
    }

    @Test
    fun moreAboutCourseShowsOnlyOnTheFirstVisitAndTellsTheCourse() {
        signIn()
        val first = episodes(1)
        val more = started(first).single { it.component!!.className == MoreAboutCourseActivity::class.java.name }
        val details = Robolectric.buildActivity(MoreAboutCourseActivity::class.java, more).setup().get()
        // Filled from the course data in the intent: a description, two benefits and four stats.
        assertEquals("Order, chat and make friends over a cup of coffee.", details.findViewById<TextView>(R.id.courseDescription).text.toString())
        assertEquals(2, details.findViewById<RecyclerView>(R.id.benefitsRecyclerView).adapter!!.itemCount)
        assertEquals(4, details.findViewById<RecyclerView>(R.id.statsRecyclerView).adapter!!.itemCount)
        details.findViewById<View>(R.id.continueButton).performClick()
        assertTrue(details.isFinishing)
        // A second visit to the same course goes straight to the list.
        val second = episodes(1)
        // The same user's second visit to course 1 starts no details screen.
        assertNull(started(second).firstOrNull { it.component!!.className == MoreAboutCourseActivity::class.java.name })
        // Without the course data the screen stays unfilled.
        val empty = Robolectric.buildActivity(MoreAboutCourseActivity::class.java).setup().get()
        // With no course data in the intent, the screen never sets an adapter on its lists.
        assertNull(empty.findViewById<RecyclerView>(R.id.benefitsRecyclerView).adapter)
    }
}

/*
 * Opens the episode info screen and checks its steps: which screen each row opens and with what
 * extras, how progress saved through the API adds rows, the feedback prompt once the course is
 * finished, and closing when no episode is given. Progress is written straight through NetworkApi
 * before the screen opens, so the screen finds it on load. Taps are checked through the intents
 * the activity shadow records, with earlier ones drained first so only the tap's own intent is
 * returned. Each row count passed to rows is the number of steps the episode's state should show.
 */
package com.alralia.alralia.modules.episodeinfo

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.episodeinfo.activity.EpisodeInfoActivity
import com.alralia.alralia.modules.practice.activity.PracticeActivity
import com.alralia.alralia.modules.pronunciation.activity.PronunciationActivity
import com.alralia.alralia.modules.review.activity.ReviewActivity
import com.alralia.alralia.modules.tips.activity.TipsActivity
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.networking.model.practice.EpisodeProgressRequest
import com.alralia.alralia.networking.model.practice.SegmentProgress
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class EpisodeInfoTest : AppTest() {

    /** A user of its own: the sign-in stand-in keeps the last user across tests. */

    private fun open(episodeId: Int?): org.robolectric.android.controller.ActivityController<EpisodeInfoActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), EpisodeInfoActivity::class.java).putExtra("source", Source.EPISODE_LIST)
        // The source is always set; the episode id only when given, so open(null) leaves the extra
        // absent.
        episodeId?.let { intent.putExtra("episodeId", it) }
        return Robolectric.buildActivity(EpisodeInfoActivity::class.java, intent).setup()
    }

    private fun rows(activity: EpisodeInfoActivity, count: Int): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for the adapter to report the expected count before laying out, so view holders
        // exist for every position; AT_MOST lets the list take only the height it needs.
        waitUntil { list.adapter?.itemCount == count }
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, 6000)
        return list
    }

    private fun tap(activity: Activity, list: RecyclerView, position: Int): Intent {
        // Drains intents started before the tap, so last() below returns one the tap started; it
        // throws if the tap started none.
        generateSequence { shadowOf(activity).nextStartedActivity }.toList()
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        (row.findViewById<View>(R.id.expandedInfo) ?: row).performClick()
        return generateSequence { shadowOf(activity).nextStartedActivity }.last()
    }

    private fun practised(episodeId: Int) = runBlocking {
        // Saves 70% progress with one segment for the episode; afterwards the screen shows five
        // rows instead of four.
        NetworkApi.service.saveEpisodesProgress(EpisodeProgressRequest(episodeId, 70f, null,
            listOf(SegmentProgress(1, null, "hello", 60f)), null))
    }

    @Test
    fun episodeInfoShowsItsStepsAndOpensPractice() {
        signIn()
        val activity = open(11).get()
        val list = rows(activity, 4)
        assertEquals("Ordering a coffee", activity.findViewById<TextView>(R.id.titleLabel).text.toString())
        val practice = tap(activity, list, 0)
        assertEquals(PracticeActivity::class.java.name, practice.component!!.className)
        assertEquals(11, practice.getIntExtra("EPISODE_ID_EXTRA", 0))
        // The default given here is true, so the assertion only passes if the intent sets the
        // extra to false.
        assertFalse(practice.getBooleanExtra("NON_PAUSE_MODE_EXTRA", true))
        assertEquals(Source.EPISODE_INFO, practice.getSerializableExtra("ACTIVITY_SOURCE_EXTRA"))
    }

    @Test
    fun practisedEpisodeUnlocksTipsPronunciationAndRecording() {
        signIn()
        practised(11)
        val activity = open(11).get()
        // training, pronunciation, tips, Oscar and the recording
        val list = rows(activity, 5)
        // Positions 1, 2 and 4 are pronunciation, tips and the recording; 3 is not tapped.
        assertEquals(PronunciationActivity::class.java.name, tap(activity, list, 1).component!!.className)
        val tips = tap(activity, list, 2)
        assertEquals(TipsActivity::class.java.name, tips.component!!.className)
        assertEquals(11, tips.getIntExtra("EPISODE_ID_EXTRA", 0))
        assertEquals(ReviewActivity::class.java.name, tap(activity, list, 4).component!!.className)
    }

    @Test
    fun finishedCourseAsksForFeedbackOnceAndAMissingEpisodeCloses() {
        signIn()
        practised(11)
        practised(12)
        val controller = open(12)
        // Waits for all five rows so the episode is loaded before the pause and resume.
        rows(controller.get(), 5)
        // The check reads the episode loaded on an earlier resume.
        controller.pause().resume()
        // The prompt is found by the simple class name of the fragment shown.
        waitUntil { controller.get().supportFragmentManager.fragments.any { it.javaClass.simpleName == "FeedbackFragment" } }
        // No episode id: the API answers not found and the screen closes.
        val missing = open(null).get()
        // Finishing follows the API's answer, which arrives after setup returns, hence the wait.
        waitUntil { missing.isFinishing }
        assertTrue(missing.isFinishing)
    }
}

package com.alralia.alralia.modules.review

import android.content.Intent
import android.media.MediaPlayer
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.episodeinfo.activity.EpisodeInfoActivity
import com.alralia.alralia.modules.review.activity.ReviewActivity
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.networking.model.practice.EpisodeProgressRequest
import com.alralia.alralia.networking.model.practice.SegmentProgress
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import java.io.File

class ReviewTest : AppTest() {

    /** A user of its own: the sign-in stand-in keeps the last user across tests. */

    /** The episode, practised with [heard], and its recording opened from the episode's info screen. */
    private fun openReview(heard: SegmentProgress): ReviewActivity {
        runBlocking {
            NetworkApi.service.saveEpisodesProgress(EpisodeProgressRequest(11, 70f, null, listOf(heard), null))
        }
        val app = RuntimeEnvironment.getApplication()
        val info = Robolectric.buildActivity(EpisodeInfoActivity::class.java,
            Intent(app, EpisodeInfoActivity::class.java).putExtra("episodeId", 11).putExtra("source", Source.EPISODE_LIST)).setup().get()
        val list = info.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter?.itemCount == 5 }
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, 6000)
        list.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        return Robolectric.buildActivity(ReviewActivity::class.java, shadowOf(info).nextStartedActivity).setup().get()
    }

    @Test
    fun reviewPlaysTheRecordingSwitchesToTheActorAndOpensTheSettings() {
        signIn()
        val review = openReview(SegmentProgress(1, null, "hello", 60f))
        val video = review.findViewById<VideoView>(R.id.videoView)
        waitUntil { review.findViewById<View>(R.id.loader).visibility == View.GONE }
        assertTrue(shadowOf(video).videoURIString.endsWith("review_output.mp4"))
        // The actor's voice: the episode's native track.
        val tabs = review.findViewById<TabLayout>(R.id.tabLayout)
        tabs.getTabAt(1)!!.select()
        assertTrue(shadowOf(video).videoURIString.contains("ep-11-native"))
        // The settings menu opens over the paused video.
        review.findViewById<View>(R.id.settingButton).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        review.findViewById<View>(R.id.closeButton).performClick()
        assertTrue(review.isFinishing)
    }

    @Test
    fun theSeekBarAndTenSecondStepsMoveThroughTheRecordingOneSeekAtATime() {
        signIn()
        val review = openReview(SegmentProgress(102, null, "can i get a", 60f))
        waitUntil { review.findViewById<View>(R.id.loader).visibility == View.GONE }
        // The recording is ready and plays (the video view's prepared call, with its player).
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(9000, 0) }
        val player = MediaPlayer().apply { setDataSource(File(review.filesDir, "review_output.mp4").path); prepare() }
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", 1280)
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", 720)
        review.onPrepared(player)
        player.start()
        val paused = review.findViewById<View>(R.id.playButton)
        assertEquals(View.GONE, paused.visibility)
        // Dragging the seek bar to the middle: the user's line, with the words they said in colour.
        val seekBar = review.findViewById<SeekBar>(R.id.seekBar)
        review.onStartTrackingTouch(seekBar)
        assertEquals(View.VISIBLE, paused.visibility)
        seekBar.progress = 50000
        review.onStopTrackingTouch(seekBar)
        val subtitle = review.findViewById<TextView>(R.id.subtitle)
        waitUntil { subtitle.text.toString() == "Can I get a latte, please?" }
        // Positions run on a little with the frames Robolectric advances its clock by.
        assertTrue(player.currentPosition in 4500..4800)
        assertEquals(View.GONE, paused.visibility)
        val said = subtitle.text as Spanned
        assertEquals(4, said.getSpans(0, said.length, ForegroundColorSpan::class.java).size)
        // Ten seconds on stops at the end; a step before the last seek lands is ignored.
        review.findViewById<View>(R.id.forward).performClick()
        review.findViewById<View>(R.id.backward).performClick()
        waitUntil { paused.visibility == View.GONE }
        assertTrue(player.currentPosition in 9000..9300)
        // Ten seconds back stops at the start.
        review.findViewById<View>(R.id.backward).performClick()
        assertEquals(View.VISIBLE, paused.visibility)
        waitUntil { paused.visibility == View.GONE }
        assertTrue(player.currentPosition in 0..300)
    }
}

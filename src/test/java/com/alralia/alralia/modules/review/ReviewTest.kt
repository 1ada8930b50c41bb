package com.alralia.alralia.modules.review

import android.content.Intent
import android.view.View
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ReviewTest : AppTest() {

    /** A user of its own: the sign-in stand-in keeps the last user across tests. */

    @Test
    fun reviewPlaysTheRecordingSwitchesToTheActorAndOpensTheSettings() {
        signIn()
        runBlocking {
            NetworkApi.service.saveEpisodesProgress(EpisodeProgressRequest(11, 70f, null, listOf(SegmentProgress(1, null, "hello", 60f)), null))
        }
        // The episode's info screen opens the recording.
        val app = RuntimeEnvironment.getApplication()
        val info = Robolectric.buildActivity(EpisodeInfoActivity::class.java,
            Intent(app, EpisodeInfoActivity::class.java).putExtra("episodeId", 11).putExtra("source", Source.EPISODE_LIST)).setup().get()
        val list = info.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter?.itemCount == 5 }
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, 6000)
        list.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        val review = Robolectric.buildActivity(ReviewActivity::class.java, shadowOf(info).nextStartedActivity).setup().get()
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
}

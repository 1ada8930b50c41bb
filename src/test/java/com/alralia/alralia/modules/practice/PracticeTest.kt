package com.alralia.alralia.modules.practice

import android.Manifest
import android.content.Intent
import android.widget.VideoView
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.practice.activity.PracticeActivity
import com.alralia.alralia.modules.reward.activity.RewardActivity
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.standins.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

class PracticeTest : AppTest() {

    /** A user of its own: the sign-in stand-in keeps the last user across tests. */

    /** As the episode's info screen opens it; waits until the episode's video is set. */
    private fun open(): PracticeActivity {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val intent = Intent(app, PracticeActivity::class.java).putExtra("EPISODE_ID_EXTRA", 11)
            .putExtra("NON_PAUSE_MODE_EXTRA", false).putExtra("ACTIVITY_SOURCE_EXTRA", Source.EPISODE_INFO)
        val activity = Robolectric.buildActivity(PracticeActivity::class.java, intent).setup().get()
        val video = activity.findViewById<VideoView>(R.id.videoView)
        waitUntil { shadowOf(video).videoURIString != null }
        return activity
    }

    @Test
    fun practiceLoadsTheEpisodeAndItsEndSendsProgressAndOpensTheReward() {
        val uid = signIn()
        val activity = open()
        assertTrue(shadowOf(activity.findViewById<VideoView>(R.id.videoView)).videoURIString.contains("ep-11"))
        // The video ends (the player's completion call).
        activity.onCompletion(null)
        var reward: Intent? = null
        waitUntil { reward = shadowOf(activity).nextStartedActivity; reward != null }
        assertEquals(RewardActivity::class.java.name, reward!!.component!!.className)
        assertEquals(11, reward!!.getIntExtra("EPISODE_ID_EXTRA", 0))
        // No line was spoken: the score is 0, and it is kept.
        assertEquals(0, reward!!.getIntExtra("QUALITY_EXTRA", -1))
        waitUntil { ApiServer.state(uid)!!.getAsJsonObject("episodes")?.has("11") == true }
        assertEquals(0f, ApiServer.state(uid)!!.getAsJsonObject("episodes")["11"].asJsonObject["training_quality"].asFloat)
    }

    @Test
    fun leavingAsksFirstThenClosesTheEpisode() {
        signIn()
        val activity = open()
        activity.findViewById<android.view.View>(R.id.closeButton).performClick()
        val menu = ShadowDialog.getLatestDialog()
        menu.findViewById<android.view.View>(R.id.buttonDismiss).performClick()
        assertTrue(!activity.isFinishing)
        activity.findViewById<android.view.View>(R.id.closeButton).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.leavingEpisode).performClick()
        waitUntil { activity.isFinishing }
    }
}

/*
 * Drives TipsActivity in two modes. As an episode's tips, it checks the title, the tip's start
 * recorded on ApiServer, the speed cycle, the translations switch, the issue report and the close
 * result. As a list of struggle videos, it reaches into the screen by reflection: field walks
 * class hierarchies, and playerListener finds the screen's own listener on its player, so the
 * tests can report a ready state themselves. tap sends a down and an up event at one x position.
 */
package com.alralia.alralia.modules.tips

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.media3.common.Player
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.tips.activity.TipsActivity
import com.alralia.alralia.modules.tips.interactor.TipsInteractorInput
import com.alralia.alralia.modules.tips.model.TipsSource
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.networking.model.episodetips.TipsData
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.localstorage.LocalStorage
import com.alralia.standins.ApiServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class TipsTest : AppTest() {

    /** A user of its own: the sign-in stand-in keeps the last user across tests. */

    @Test
    fun episodeTipsPlayWithSpeedSettingsIssueReportAndProgressSent() {
        val uid = signIn()
        val app = RuntimeEnvironment.getApplication()
        // Microphone permission is granted up front, since the screen offers a mic during
        // playback.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // As the episode's info screen opens it.
        val intent = Intent(app, TipsActivity::class.java).putExtra("EPISODE_ID_EXTRA", 11)
            .putExtra("ACTIVITY_SOURCE_EXTRA", Source.EPISODE_INFO).putExtra("TIPS_SOURCE_EXTRA", TipsSource.EPISODE_TIPS)
        val activity = Robolectric.buildActivity(TipsActivity::class.java, intent).setup().get()
        val title = activity.findViewById<TextView>(R.id.titleLabel)
        waitUntil { title.text.toString() == "Polite requests with can" }
        // The tip's start is sent.
        waitUntil { ApiServer.state(uid)!!.getAsJsonObject("tips")?.has("201") == true }
        // Tip 201 is present but false: it was recorded as started, not finished.
        assertFalse(ApiServer.state(uid)!!.getAsJsonObject("tips")["201"].asBoolean)
        // Speed: normal, slower, faster.
        val speed = activity.findViewById<TextView>(R.id.speed)
        speed.performClick()
        // Each tap moves to the next speed: the first gives 0.75x, the second 1.25x.
        assertEquals(activity.getString(R.string.playback_speed_0_75x), speed.text.toString())
        speed.performClick()
        assertEquals(activity.getString(R.string.playback_speed_1_25x), speed.text.toString())
        // Settings: translations off is kept; an issue can be reported from there.
        activity.findViewById<android.view.View>(R.id.settingButton).performClick()
        val menu = ShadowDialog.getLatestDialog()
        // Setting isChecked from code still fires the switch's change listener, which is what the
        // stored setting checked next relies on.
        menu.findViewById<SwitchCompat>(R.id.switchTranslations).isChecked = false
        assertFalse(LocalStorage.createInstance(app).translationsEnabled())
        menu.findViewById<android.view.View>(R.id.issueContainer).performClick()
        // The issue row opens a fragment tagged FeedbackFragment inside the same activity instead
        // of starting a new screen.
        waitUntil { activity.supportFragmentManager.findFragmentByTag("FeedbackFragment") != null }
        activity.findViewById<android.view.View>(R.id.closeButton).performClick()
        assertTrue(activity.isFinishing)
        // Closing reports RESULT_OK to whoever opened the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    /**
     * Looks up a declared field of that name on each class from the object's own up to Object,
     * makes it accessible and returns its value, which may be null. If no class declares it, error
     * throws an IllegalStateException carrying the name.
     */
    private fun field(o: Any, name: String): Any? {
        var c: Class<*>? = o.javaClass
        while (c != null) {
            c.declaredFields.firstOrNull { it.name == name }?.let { it.isAccessible = true; return it.get(o) }
            c = c.superclass
        }
        error(name)
    }

    /** The screen's own listener on its player (ExoPlayer reaches no state here). */
    private fun playerListener(activity: TipsActivity) =
        (field(field(field(activity, "player")!!, "listeners")!!, "listeners") as Collection<*>)
            .map { field(it!!, "listener") }.filterIsInstance<Player.Listener>().single { it.javaClass.name.startsWith("com.alralia") }

    private fun tap(view: View, x: Float) {
        // Both events use time 0 and y = 10; only x decides which side of the view is hit.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10f, 0))
    }

    @Test
    fun struggleVideosGoOnByASideTapAndRewindToTheStart() {
        val uid = signIn()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // As the first launch opens the videos of the struggles chosen.
        val tips = runBlocking { NetworkApi.service.getStruggles().data.take(2).map { it.watchVideo } }
        val intent = Intent(app, TipsActivity::class.java).putExtra("TIPS_DATA_EXTRA", TipsData(null, tips, null))
            .putExtra("ACTIVITY_SOURCE_EXTRA", Source.STRUGGLE_TIPS).putExtra("TIPS_SOURCE_EXTRA", TipsSource.WATCH_VIDEO)
            .putExtra("SHOW_SETTINGS_EXTRA", false).putExtra("SHOW_FAVORITES_EXTRA", false)
        val activity = Robolectric.buildActivity(TipsActivity::class.java, intent).setup().get()
        val title = activity.findViewById<TextView>(R.id.titleLabel)
        waitUntil { title.text.toString() == "Linking words together" }
        val ready = playerListener(activity)
        val screen = activity.findViewById<View>(R.id.videoSurfaceView)
        // Laying out at 720 by 1280 gives the view a width, so x = 700 lands on its right edge.
        screen.layout(0, 0, 720, 1280)
        // The right side goes to the next video; the one left counts as watched.
        ready.onPlaybackStateChanged(Player.STATE_READY)
        tap(screen, 700f)
        assertEquals("The th sound", title.text.toString())
        // Video 311, the one left behind, is recorded on the server as COMPLETED.
        waitUntil { ApiServer.state(uid)!!.getAsJsonObject("videos")?.get("311")?.asString == "COMPLETED" }
        // At the user's line, rewind goes back to the start: line and mic gone while it seeks.
        ready.onPlaybackStateChanged(Player.STATE_READY)
        (field(activity, "interactor") as TipsInteractorInput).setProgress(2000, 4000)
        val mic = activity.findViewById<View>(R.id.mic)
        val line = activity.findViewById<View>(R.id.subtitleContainer)
        assertEquals(View.VISIBLE, mic.visibility)
        assertEquals(View.VISIBLE, line.visibility)
        activity.findViewById<View>(R.id.rewind).performClick()
        assertEquals(View.GONE, mic.visibility)
        assertEquals(View.GONE, line.visibility)
        // While it seeks back to the start, the loader shows in place of the line and the mic.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loader).visibility)
    }
}

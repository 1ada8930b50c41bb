package com.alralia.alralia.modules.practice

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.VideoView
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.favoritesadd.activity.FavoritesAddActivity
import com.alralia.alralia.modules.practice.activity.PracticeActivity
import com.alralia.alralia.modules.practice.interactor.PracticeInteractorInput
import com.alralia.alralia.modules.practice.model.PracticeMode
import com.alralia.alralia.modules.reward.activity.RewardActivity
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.localstorage.LocalStorage
import com.alralia.standins.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.vosk.android.SpeechService
import java.time.Duration

class PracticeTest : AppTest() {

    /** A user of its own: the sign-in stand-in keeps the last user across tests. */

    /** As the episode's info screen opens it; waits until the episode's video is set. */
    private fun open(): PracticeActivity {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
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

    /** The app's own interactor, which the player's position reports reach (VideoView never plays here). */
    private fun player(activity: PracticeActivity) = PracticeActivity::class.java.getDeclaredField("interactor")
        .apply { isAccessible = true }.get(activity) as PracticeInteractorInput

    private fun touch(view: View) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    @Test
    fun theLinesShowAsTheVideoGoesAndTheUsersLineIsHeardScoredAndSent() {
        val uid = signIn()
        val activity = open()
        val player = player(activity)
        val subtitle = activity.findViewById<TextView>(R.id.subtitle)
        val mic = activity.findViewById<View>(R.id.mic)
        // The actor's line with its translation: no mic.
        player.setVideoProgress(1000)
        // The modes tip paused it back to the line's start: the player's seek-complete call.
        player.notifySeekingCompleted()
        assertEquals("Good morning, what can I get you?", subtitle.text.toString())
        assertEquals("Buenos días, ¿qué te pongo?", activity.findViewById<TextView>(R.id.subtitleTranslation).text.toString())
        assertEquals(View.GONE, mic.visibility)
        // The user's line: the video waits with the mic; a tap on it listens.
        player.setVideoProgress(3500)
        assertEquals("Can I get a latte, please?", subtitle.text.toString())
        assertEquals(View.VISIBLE, mic.visibility)
        mic.performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.recognitionProgressContainer).visibility)
        // Every word heard: the words turn green and the fire shows.
        SpeechService.testSpeak("Can I get a latte please")
        waitUntil { (subtitle.text as? Spanned)?.getSpans(0, subtitle.text.length, ForegroundColorSpan::class.java)?.size == 6 }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fire).visibility)
        // The end: the heard line and its score reach the server.
        activity.onCompletion(null)
        waitUntil { ApiServer.state(uid)!!.getAsJsonObject("episodes")?.has("11") == true }
        val progress = ApiServer.state(uid)!!.getAsJsonObject("episodes")["11"].asJsonObject
        assertEquals(100f, progress["training_quality"].asFloat)
        val heard = progress.getAsJsonArray("segments_progress").single().asJsonObject
        assertEquals(102, heard["segment_id"].asInt)
        assertEquals("can i get a latte please", heard["recognized_text"].asString.trim())
    }

    @Test
    fun theUserSetsModeSpeedAndPauseHearsATappedWordAndKeepsTheLine() {
        signIn()
        val activity = open()
        val player = player(activity)
        // Before the first line there is no line to keep: a tap on favorites opens nothing.
        activity.findViewById<View>(R.id.favoritesButton).performClick()
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        // Modes: touching one leaves shuffle; the choice is kept.
        activity.findViewById<View>(R.id.modeChooserButton).performClick()
        val chooser = activity.findViewById<View>(R.id.modeChooser)
        assertEquals(View.VISIBLE, chooser.visibility)
        touch(chooser.findViewById(R.id.rememberContainer))
        chooser.findViewById<View>(R.id.switchContainer).performClick()
        assertEquals(View.GONE, chooser.visibility)
        val storage = LocalStorage.createInstance(activity)
        assertEquals(PracticeMode.HIDDEN_WORDS, storage.currentPracticeMode)
        assertFalse(storage.shufflePracticeMode)
        assertEquals(activity.getString(R.string.screen_practice_header_mode_hidden_words).replace("\n", ""),
            activity.findViewById<TextView>(R.id.modeLabel).text.toString())
        // Speed: slower.
        val speed = activity.findViewById<ImageButton>(R.id.speed)
        speed.performClick()
        assertTrue(speed.drawable.constantState == activity.getDrawable(R.drawable.ic_75x)!!.constantState)
        // The first line pauses for the modes tip; a tap on the video plays, a tap on the playing video pauses.
        player.setVideoProgress(1000)
        val play = activity.findViewById<View>(R.id.playButton)
        assertEquals(View.VISIBLE, play.visibility)
        val video = activity.findViewById<VideoView>(R.id.videoView)
        video.performClick()
        assertEquals(View.GONE, play.visibility)
        video.start()
        video.performClick()
        assertEquals(View.VISIBLE, play.visibility)
        assertFalse(video.isPlaying)
        // The user's line: a tapped word is spoken, and the line goes to favorites.
        player.setVideoProgress(3500)
        val subtitle = activity.findViewById<TextView>(R.id.subtitle)
        // The line is laid out; a tap on its first word.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        touch(subtitle)
        assertEquals("Can", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
        activity.findViewById<View>(R.id.favoritesButton).performClick()
        val favorites = shadowOf(activity).nextStartedActivity
        assertEquals(FavoritesAddActivity::class.java.name, favorites.component!!.className)
        assertEquals(102, favorites.getIntExtra("PHRASE_ID_EXTRA", 0))
        assertEquals("Can I get a latte, please?", favorites.getStringExtra("PHRASE_TEXT_EXTRA"))
    }
}

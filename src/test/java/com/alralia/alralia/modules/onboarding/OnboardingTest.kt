/*
 * Drives the onboarding screen through its intro under Robolectric and checks where it sends the
 * user. open() grants the microphone, builds the activity, waits for the video URI and then hands
 * onPrepared a prepared portrait player, so each test calls signIn() and open() before anything
 * else. playTo() seeks the video and lets main-looper time pass, and the tests then read the
 * subtitle, the mic and the video state. One test finishes the review and reaches the first-launch
 * screen with the completed flag set; the other closes early and leaves the flag unset.
 */
package com.alralia.alralia.modules.onboarding

import android.Manifest
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import com.alralia.alralia.AppTest
import com.alralia.alralia.Application
import com.alralia.alralia.R
import com.alralia.alralia.extensions.getOutputDirectory
import com.alralia.alralia.modules.firstlaunch.activity.FirstLaunchActivity
import com.alralia.alralia.modules.onboarding.activity.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import org.vosk.android.SpeechService
import java.io.File
import java.time.Duration

class OnboardingTest : AppTest() {

    private lateinit var activity: OnboardingActivity
    /**
     * A getter, not a stored value: the view is looked up on each use, so it reads from whatever
     * activity open() last built.
     */
    private val video get() = activity.findViewById<VideoView>(R.id.videoView)

    /** Opened as the main router opens it; the video view reports it is ready, as it would. */
    private fun open() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Every data source the shadow player opens reports a 1000 ms duration and no preparation
        // delay, so the prepare() call below finds media info for its file.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        activity = Robolectric.buildActivity(OnboardingActivity::class.java,
            Intent(app, OnboardingActivity::class.java)).setup().get()
        // The activity may set the video's URI after setup() returns, so this waits for it before
        // the prepared callback is faked.
        waitUntil { shadowOf(video).videoURIString != null }
        val player = MediaPlayer().apply { setDataSource("onboarding_intro.mp4"); prepare() }
        // The shadow player has no frames, so a 1080 by 1920 portrait size is written straight
        // into its private fields for onPrepared to see.
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", 1080)
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", 1920)
        activity.onPrepared(player)
    }

    /** The video reaches [ms]; the screen's own progress poll reads it. */
    private fun playTo(ms: Int) {
        video.seekTo(ms)
        // 100 ms of main-looper time lets posted and delayed callbacks due in that window run, so
        // the subtitle matches the new position before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun view(id: Int) = activity.findViewById<View>(id)
    private fun subtitle() = activity.findViewById<TextView>(R.id.subtitle).text.toString()

    @Test
    fun theIntroHearsTheUsersLineThenTheReviewLeadsToTheQuestions() {
        signIn()
        open()
        // Once the prepared callback is delivered, the loader must already be hidden.
        assertEquals(View.GONE, view(R.id.loader).visibility)
        playTo(500)
        assertEquals("Hi! Nice to meet you.", subtitle())
        playTo(1500)
        assertEquals("Let me hear your voice.", subtitle())
        assertTrue(video.isPlaying)

        // The user's line: the video waits for the microphone.
        playTo(2500)
        assertEquals("Nice to meet you too", subtitle())
        // At 2500 ms the line is the user's, so the video must have stopped itself without any
        // tap.
        assertFalse(video.isPlaying)
        view(R.id.mic).performClick()
        assertEquals(View.VISIBLE, view(R.id.arcProgress).visibility)
        SpeechService.testSpeak("nice to meet you too")
        // Every word of the line is heard (coloured).
        val line = activity.findViewById<TextView>(R.id.subtitle)
        // Heard words get one ForegroundColorSpan each, so the five words of "nice to meet you
        // too" give five spans once recognition has been applied.
        waitUntil { (line.text as? Spanned)?.getSpans(0, line.text.length, ForegroundColorSpan::class.java)?.size == 5 }

        playTo(4500)
        assertEquals("Now watch yourself.", subtitle())
        // Calling onCompletion directly stands for the intro ending; this first call switches to
        // the review.
        activity.onCompletion(null)
        waitUntil { view(R.id.watchingReviewLabel).visibility == View.VISIBLE }
        // The review (the user's lines mixed in) is written into the output folder.
        assertEquals(activity.getOutputDirectory(), File(shadowOf(video).videoURIString).parentFile)
        // A second completion, of the review itself, ends onboarding.
        activity.onCompletion(null)

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(FirstLaunchActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
        // The completed flag is set on this path only; the close path in the next test leaves it
        // false.
        assertTrue((RuntimeEnvironment.getApplication() as Application).localStorage.onboardingVideoCompleted)
    }

    @Test
    fun anUnsaidLineHoldsTheVideoBackAndCloseSkipsToTheQuestions() {
        signIn()
        open()
        playTo(2500)
        view(R.id.mic).performClick()
        // Nothing said: leaving the line takes the user back to it.
        playTo(4500)
        assertEquals("Nice to meet you too", subtitle())
        assertEquals(View.GONE, view(R.id.fire).visibility)

        // Back does nothing here: the activity stays open, and only the close button leaves for
        // the first-launch screen.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        view(R.id.closeButton).performClick()
        assertEquals(FirstLaunchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse((RuntimeEnvironment.getApplication() as Application).localStorage.onboardingVideoCompleted)
    }
}

/*
 * Drives the reward screen shown after an episode's practice. `open` builds it from the extras a
 * practice screen sends, and continue buttons move through the pages of its ViewPager. The first
 * test walks every page with the pronunciation step on, plays and stops an example voice, and
 * hands back a result from the pronunciation screen. The second checks how the mode flags and
 * episode counts change where the flow ends or what it shows first, and that try again returns OK
 * with a flag.
 */
package com.alralia.alralia.modules.reward

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.pronunciation.activity.PronunciationActivity
import com.alralia.alralia.modules.reward.activity.RewardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

class RewardTest : AppTest() {

    /**
     * Runs before each test, so the sounds created while the screen sets up find media info.
     */
    @Before
    fun sounds() {
        // The bundled sounds as playable media (the host decodes none).
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    /** As the practice screen opens it. */
    private fun open(quality: Int, oscar: Boolean, improve: Boolean, finished: Int = 0): RewardActivity {
        // The fixed extras are episode 11 of 2 in the course and three sub-scores; `finished`
        // defaults to 0 and the last case passes 1 against the count of 2.
        val intent = Intent(RuntimeEnvironment.getApplication(), RewardActivity::class.java)
            .putExtra("EPISODE_ID_EXTRA", 11).putExtra("EPISODE_NAME_EXTRA", "Ordering a coffee")
            .putExtra("QUALITY_EXTRA", quality).putExtra("IS_OSCAR_MODE_EXTRA", oscar)
            .putExtra("IMPROVE_EPISODES_PRONUNCIATION_EXTRA", improve).putExtra("FINISHED_EPISODES_COUNT_EXTRA", finished)
            .putExtra("EPISODES_COUNT_EXTRA", 2).putExtra("COURSE_TITLE_EXTRA", "Coffee Shop Talk")
            .putExtra("PRONUNCIATION_SCORE_EXTRA", 70).putExtra("SMOOTHNESS_EXTRA", 60).putExtra("INTONATION_EXTRA", 40)
        return Robolectric.buildActivity(RewardActivity::class.java, intent).setup().get()
    }

    /**
     * Returns performClick's Boolean, which the tests ignore.
     */
    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    @Test
    fun rewardShowsTheScoresPlaysExamplesAndImprovesPronunciation() {
        val activity = open(85, oscar = false, improve = true)
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        // Moves from page 0 to page 1, the fluency page.
        click(activity, R.id.correctWordsContinueArrow)
        assertEquals(1, pager.currentItem)
        // An example voice plays; a second tap stops it.
        click(activity, R.id.fluentButton)
        // The button's selected state marks the example playing; the second tap clears it.
        assertTrue(activity.findViewById<View>(R.id.fluentButton).isSelected)
        click(activity, R.id.fluentButton)
        assertFalse(activity.findViewById<View>(R.id.fluentButton).isSelected)
        click(activity, R.id.smoothnessIntonationContinueButton)
        assertEquals(2, pager.currentItem)
        click(activity, R.id.improvePronunciationButton)
        val pronunciation = shadowOf(activity).nextStartedActivity
        assertEquals(PronunciationActivity::class.java.name, pronunciation.component!!.className)
        assertEquals(11, pronunciation.getIntExtra("EPISODE_ID_EXTRA", 0))
        // A pronunciation score of 90 coming back OK hides the improve button, so the step cannot
        // be repeated from this page.
        shadowOf(activity).receiveResult(pronunciation, Activity.RESULT_OK, Intent().putExtra("PRONUNCIATION_SCORE_EXTRA", 90))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.improvePronunciationButton).visibility)
        click(activity, R.id.pronunciationScoreContinueButton)
        // The continue button on the last page ends the screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun rewardModesDecideTheNextStepAndTryAgainReturnsToPractice() {
        // Without the pronunciation step the fluency page is the last.
        val plain = open(85, oscar = false, improve = false)
        click(plain, R.id.correctWordsContinueArrow)
        click(plain, R.id.smoothnessIntonationContinueButton)
        // With improve off, the continue button on page 1 already finishes, so no page 2 is
        // reached.
        assertTrue(plain.isFinishing)
        // Oscar mode ends after the score.
        val oscar = open(50, oscar = true, improve = true)
        click(oscar, R.id.correctWordsContinueArrow)
        // In Oscar mode the first continue finishes straight away.
        assertTrue(oscar.isFinishing)
        // The course's last Oscar earned: the congratulation instead of the score.
        val last = open(90, oscar = true, improve = true, finished = 1)
        assertEquals(View.VISIBLE, last.findViewById<View>(R.id.congratulationVideoView).visibility)
        // With one of two episodes finished, the congratulation video replaces the progress bar
        // from the start.
        assertEquals(View.GONE, last.findViewById<View>(R.id.progressBar).visibility)
        val again = open(40, oscar = false, improve = true)
        click(again, R.id.tryAgain)
        // Try again finishes with RESULT_OK and a flag the practice screen can read.
        assertEquals(Activity.RESULT_OK, shadowOf(again).resultCode)
        assertTrue(shadowOf(again).resultIntent.getBooleanExtra("TRY_AGAIN_EXTRA", false))
    }
}

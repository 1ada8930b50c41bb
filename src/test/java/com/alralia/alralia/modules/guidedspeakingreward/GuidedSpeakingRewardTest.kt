/*
 * Runs the guided-speaking reward screen under Robolectric with a score, a phrase count and the
 * correct meaning and grammar counts as intent extras. It checks that the scores start at zero and
 * count up only after the main looper's clock is moved on. It then checks that try again finishes
 * with TRY_AGAIN_EXTRA set in the result and that continue also finishes. Pausing the
 * choreographer first is what keeps the count-up from running before the test advances time.
 */
package com.alralia.alralia.modules.guidedspeakingreward

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.guidedspeakingreward.activity.GuidedSpeakingRewardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

class GuidedSpeakingRewardTest : AppTest() {

    @Test
    fun scoresCountUpThenRepeatAndContinue() {
        // Animations advance only as the test moves the clock.
        ShadowChoreographer.setPaused(true)
        // The intent ChatPracticeRouter.openGuidedSpeakingRewardScreen builds.
        val intent = Intent(RuntimeEnvironment.getApplication(), GuidedSpeakingRewardActivity::class.java)
            .putExtra("SCORE_EXTRA", 75).putExtra("PHRASES_COUNT_EXTRA", 4)
            .putExtra("CORRECT_MEANING_EXTRA", 3).putExtra("CORRECT_GRAMMAR_EXTRA", 2)
        val activity = Robolectric.buildActivity(GuidedSpeakingRewardActivity::class.java, intent).setup().get()
        // Right after setup no animation frame has run, so the meaning score still reads 0 of the
        // 4 phrases.
        assertEquals("0/4", activity.findViewById<TextView>(R.id.meaningScore).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("3/4", activity.findViewById<TextView>(R.id.meaningScore).text.toString())
        assertEquals("2/4", activity.findViewById<TextView>(R.id.grammarScore).text.toString())
        assertEquals("75%", activity.findViewById<TextView>(R.id.totalScore).text.toString())

        activity.findViewById<View>(R.id.tryAgain).performClick()
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("TRY_AGAIN_EXTRA", false))
        assertTrue(activity.isFinishing)

        // A second instance is built because the first is already finishing after try again.
        val again = Robolectric.buildActivity(GuidedSpeakingRewardActivity::class.java, intent).setup().get()
        again.findViewById<View>(R.id.continueButton).performClick()
        assertTrue(again.isFinishing)
    }
}

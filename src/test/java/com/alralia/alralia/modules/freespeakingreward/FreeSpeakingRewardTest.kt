/*
 * Tests the results screen shown after a free-speaking chat, built from the extras in open(). It
 * checks the labels shown at once, then advances the looper so the percentage counters finish. It
 * then checks both exits: repeat, whose outcome depends on the subscription in ApiServer, and
 * continue. Each open() builds a new activity, so the second half sees the changed subscription.
 */
package com.alralia.alralia.modules.freespeakingreward

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem
import com.alralia.alralia.modules.chatpractice.model.ChatGoalType
import com.alralia.alralia.modules.freespeakingreward.activity.FreeSpeakingRewardActivity
import com.alralia.alralia.modules.paywall.activity.PaywallActivity
import com.alralia.standins.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class FreeSpeakingRewardTest : AppTest() {

    /** The intent ChatPracticeRouter.openFreeSpeakingRewardScreen builds for a topic not open to the user (AVAILABLE_EXTRA false). */
    private fun open(): FreeSpeakingRewardActivity {
        // Two goals; the goals-completed assertion below expects one of them to count as
        // completed.
        val goals = arrayListOf(
            ChatGoalItem(7111, ChatGoalType.USER_WORD, "delicious", "delicioso", 1, true, 100),
            ChatGoalItem(7112, ChatGoalType.ASK_QUESTION, "", "", 1, false, 0))
        // AVAILABLE_EXTRA is false in both opens, so what repeat does depends only on the
        // subscription.
        val intent = Intent(RuntimeEnvironment.getApplication(), FreeSpeakingRewardActivity::class.java)
            .putExtra("SCORE_EXTRA", 80).putParcelableArrayListExtra("GOALS_EXTRA", goals)
            .putExtra("WORDS_SPOKEN_EXTRA", 42).putExtra("NATIVENESS_EXTRA", 60)
            .putExtra("LEVEL_EXTRA", "B1").putExtra("AVAILABLE_EXTRA", false)
        return Robolectric.buildActivity(FreeSpeakingRewardActivity::class.java, intent).setup().get()
    }

    @Test
    fun resultsCountUpRepeatNeedsASubscriptionAndContinueCloses() {
        val uid = signIn()
        storeShowsProducts(fetch = true)
        val activity = open()
        assertEquals("B1", activity.findViewById<TextView>(R.id.levelTextView).text.toString())
        // Before the looper runs, the grammar counter still shows 0%, not SCORE_EXTRA's 80.
        assertEquals("0%", activity.findViewById<TextView>(R.id.grammarTextView).text.toString())
        assertEquals(activity.getString(R.string.screen_chats_free_speaking_goals_completed, 1, 2),
            activity.findViewById<TextView>(R.id.goalsCompletedTextView).text.toString())
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.goalsRecyclerView).adapter!!.itemCount)
        // Three seconds of looper time let the counters reach their final values: score 80 becomes
        // 80% and nativeness 60 becomes 60%.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("80%", activity.findViewById<TextView>(R.id.grammarTextView).text.toString())
        assertEquals("60%", activity.findViewById<TextView>(R.id.nativenessTextView).text.toString())

        // Unpaid: repeat shows the paywall; continue closes.
        activity.findViewById<View>(R.id.startOverButton).performClick()
        // The paywall opens asynchronously, so the test waits for any started activity before
        // reading it.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(PaywallActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.continueButton).performClick()
        assertTrue(activity.isFinishing)
        // Continue finishes with RESULT_CANCELED, which asks the caller for no retry.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)

        // Subscribed: repeat starts the topic again.
        ApiServer.setSubscribed(uid, true)
        val paid = open()
        paid.findViewById<View>(R.id.startOverButton).performClick()
        waitUntil { paid.isFinishing }
        // When subscribed, repeat opens nothing and finishes with RESULT_OK and TRY_AGAIN_EXTRA
        // true.
        assertEquals(Activity.RESULT_OK, shadowOf(paid).resultCode)
        assertTrue(shadowOf(paid).resultIntent.getBooleanExtra("TRY_AGAIN_EXTRA", false))
    }
}

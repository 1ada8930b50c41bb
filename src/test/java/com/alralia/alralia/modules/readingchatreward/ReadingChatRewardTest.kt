package com.alralia.alralia.modules.readingchatreward

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.readingchatreward.activity.ReadingChatRewardActivity
import com.alralia.alralia.modules.universalfeedback.activity.UniversalFeedbackActivity
import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReason
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

class ReadingChatRewardTest : AppTest() {

    /** A tap on [stars] in the five-star modal that shows; gives the screen it opens. */
    private fun rate(activity: ReadingChatRewardActivity, stars: Int): Intent {
        shadowOf(Looper.getMainLooper()).idle()
        val modal = activity.supportFragmentManager.findFragmentByTag("FiveStarRateModal") as DialogFragment
        // The heading fits a chat as well as the journey.
        assertEquals(activity.getString(R.string.five_star_rate_modal_title), modal.dialog!!.findViewById<TextView>(R.id.headerTextView).text)
        val star = listOf(R.id.starButton1, R.id.starButton2, R.id.starButton3, R.id.starButton4, R.id.starButton5)[stars - 1]
        modal.dialog!!.findViewById<View>(star).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity).nextStartedActivity
    }

    /** The intent ChatPracticeRouter.openReadingChatRewardScreen builds for a chat without a challenge. */
    private fun open(showGuided: Boolean): ReadingChatRewardActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ReadingChatRewardActivity::class.java)
            .putExtra("QUALITY_EXTRA", 80).putExtra("CHAT_ID_EXTRA", 501).putExtra("SHOW_GUIDED_SPEAKING_BUTTONS_EXTRA", showGuided)
        return Robolectric.buildActivity(ReadingChatRewardActivity::class.java, intent).setup().get()
    }

    @Test
    fun resultsRateFeedbackRepeatAndGuidedSpeaking() {
        // The screen's sounds (raw resources) play through Robolectric's media player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val activity = open(showGuided = false)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.continueButton).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.guidedChatButton).visibility)
        // The progress fills, then a success title shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val title = activity.findViewById<TextView>(R.id.titleLabel)
        assertEquals(View.VISIBLE, title.visibility)
        assertTrue(activity.resources.getStringArray(R.array.episode_info_practice_success).contains(title.text.toString()))

        // Then the rating: three stars give the feedback screen with every complaint reason, for this chat; five ask for none.
        val feedback = rate(activity, 3)
        assertEquals(UniversalFeedbackActivity::class.java.name, feedback.component!!.className)
        assertEquals(3, feedback.getIntExtra("RATE_EXTRA", 0))
        assertEquals(501, feedback.getIntExtra("ITEM_ID_EXTRA", 0))
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        assertEquals(6, (feedback.getSerializableExtra("REASONS_EXTRA") as Array<UserComplaintReason>).size)
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        activity.displayFiveStarRateModal()
        assertEquals(0, (rate(activity, 5).getSerializableExtra("REASONS_EXTRA") as Array<UserComplaintReason>).size)
        activity.findViewById<View>(R.id.tryAgain).performClick()
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("TRY_AGAIN_EXTRA", false))
        assertTrue(activity.isFinishing)

        // Guided speaking offered: continue comes only once the feedback is done. (Its balloon shakes
        // forever: frames run only as the clock moves.)
        ShadowChoreographer.setPaused(true)
        val guided = open(showGuided = true)
        val continueButton = guided.findViewById<View>(R.id.continueButton)
        assertEquals(View.VISIBLE, guided.findViewById<View>(R.id.guidedChatButton).visibility)
        assertEquals(View.GONE, continueButton.visibility)
        // Two stars sent from the modal (as above), then the feedback screen comes back sent.
        guided.supportFragmentManager.setFragmentResult("FIVE_STAR_RATE_MODAL_RESULT_KEY", bundleOf("RATE_RESULT_PARAM" to 2))
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(guided).receiveResult(shadowOf(guided).nextStartedActivity, Activity.RESULT_OK, null)
        assertEquals(View.VISIBLE, continueButton.visibility)
        guided.findViewById<View>(R.id.guidedChatButton).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(guided).resultCode)
        assertTrue(shadowOf(guided).resultIntent.getBooleanExtra("TRY_GUIDED_EXTRA", false))
    }
}

/*
 * Checks the feedback screen that follows a chat rating. open builds its launch intent from a
 * rating and a list of reasons, toggle taps a reason and waits for the list to show the flip, and
 * feedbackCount reads how many feedback entries ApiServer holds for the user. At rating 2,
 * continue is enabled only by a chosen reason, never by blank text, and sending posts one body
 * with the reasons, text, rating, item and kind. At rating 5 the reason list hides, and back
 * cancels without adding any entry.
 */
package com.alralia.alralia.modules.universalfeedback

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.universalfeedback.activity.UniversalFeedbackActivity
import com.alralia.alralia.modules.universalfeedback.adapters.UserComplaintReasonAdapter
import com.alralia.alralia.modules.universalfeedback.model.FeedbackKind
import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReason
import com.alralia.standins.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.Serializable

class UniversalFeedbackTest : AppTest() {

    /** Taps a reason and waits for the list that shows it toggled. */
    private fun RecyclerView.toggle(position: Int) {
        // The flag is read before the click so the wait can compare against it, not against a
        // fixed value.
        val selected = (adapter as UserComplaintReasonAdapter).currentList[position].isSelected
        itemAt(position).performClick()
        // The check reads the adapter's currentList after the click, instead of assuming the list
        // changed during the click.
        waitUntil { (adapter as UserComplaintReasonAdapter).currentList[position].isSelected != selected }
    }

    /** The intent ReadingChatRewardRouter.openFeedbackScreen builds. */
    private fun open(rate: Int, reasons: Array<UserComplaintReason>): UniversalFeedbackActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), UniversalFeedbackActivity::class.java)
            .putExtra("RATE_EXTRA", rate).putExtra("ITEM_ID_EXTRA", 501)
            .putExtra("FEEDBACK_SOURCE_EXTRA", FeedbackKind.CHAT as Serializable)
            .putExtra("REASONS_EXTRA", reasons as Serializable)
        return Robolectric.buildActivity(UniversalFeedbackActivity::class.java, intent).setup().get()
    }

    /**
     * Counts 0 both when the user has no state yet and when it has no feedback array.
     */
    private fun feedbackCount(uid: String) = ApiServer.state(uid)?.getAsJsonArray("feedback")?.size() ?: 0

    @Test
    fun reasonsAndTextAreSentAndBackSendsNothing() {
        val uid = signIn()
        val activity = open(2, arrayOf(UserComplaintReason.TOO_DIFFICULT, UserComplaintReason.TECHNICAL_ISSUES))
        val reasons = activity.findViewById<RecyclerView>(R.id.reasonsRecyclerView)
        val text = activity.findViewById<EditText>(R.id.reasonTextInput)
        val continueButton = activity.findViewById<View>(R.id.continueButton)
        assertEquals(2, reasons.adapter!!.itemCount)
        // Nothing chosen yet: continue waits. A reason enables it, taking it back disables it; blank text does not count.
        assertFalse(continueButton.isEnabled)
        reasons.toggle(0)
        assertTrue(continueButton.isEnabled)
        // The second toggle takes the first reason back, leaving nothing chosen.
        reasons.toggle(0)
        assertFalse(continueButton.isEnabled)
        text.setText("   ")
        // Whitespace-only text still counts as empty, so continue stays off.
        assertFalse(continueButton.isEnabled)

        reasons.toggle(1)
        text.setText("The microphone cut out")
        continueButton.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
        waitUntil { feedbackCount(uid) == 1 }
        val body = ApiServer.state(uid).getAsJsonArray("feedback")[0].asJsonObject.getAsJsonObject("body")
        // Only TECHNICAL_ISSUES is sent, because the first reason was toggled on and then off
        // again.
        assertEquals("[\"TECHNICAL_ISSUES\"]", body.get("reasons").toString())
        assertEquals("The microphone cut out", body.get("text").asString)
        assertEquals(2, body.get("rate").asInt)
        assertEquals(501, body.get("item_id").asInt)
        // The rating, item id and kind reach the body unchanged from the launch extras.
        assertEquals("CHAT", body.get("kind").asString)

        // Five stars: no reasons to choose; back closes without a result and sends nothing.
        val five = open(5, arrayOf())
        assertEquals(View.GONE, five.findViewById<View>(R.id.reasonsRecyclerView).visibility)
        five.findViewById<View>(R.id.backButton).performClick()
        assertTrue(five.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(five).resultCode)
        // The count is still 1: back sent nothing more.
        assertEquals(1, feedbackCount(uid))
    }
}

/*
 * Tests the feedback modal that ReadingChatsRouter shows over a ReadingChatsActivity, found
 * through the fragment manager under the tag "FeedbackFragment". Each test builds a new host,
 * opens the modal through the router, clicks its views, and then reads the feedback records
 * ApiServer keeps for the signed-in uid. Both helpers idle the main looper before querying the
 * fragment manager, so they only see the modal after openFeedbackModal has run.
 */
package com.alralia.alralia.modules.feedback

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.feedback.fragment.FeedbackFragment
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.readingchats.activity.ReadingChatsActivity
import com.alralia.alralia.modules.readingchats.router.ReadingChatsRouter
import com.alralia.standins.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

class FeedbackFragmentTest : AppTest() {

    /**
     * setup() takes the activity through create, start and resume, so the router has a resumed
     * host to add the fragment to.
     */
    private fun host(): ReadingChatsActivity = Robolectric.buildActivity(ReadingChatsActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ReadingChatsActivity::class.java)).setup().get()

    private fun modal(activity: ReadingChatsActivity): View {
        // Running queued main-thread work first lets the fragment transaction commit; without it
        // findFragmentByTag returns null and the cast throws.
        shadowOf(Looper.getMainLooper()).idle()
        return (activity.supportFragmentManager.findFragmentByTag("FeedbackFragment") as FeedbackFragment).requireView()
    }

    private fun isOpen(activity: ReadingChatsActivity): Boolean {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag("FeedbackFragment") != null
    }

    @Test
    fun chatFeedbackReactionAndTextAreSent() {
        val uid = signIn()
        val activity = host()
        // Chat 501 and level BEGINNER are passed here and are expected back in the sent body.
        ReadingChatsRouter(WeakReference(activity)).openFeedbackModal(FeedbackDialogKind.FEEDBACK_CHAT, 501, "BEGINNER")
        val view = modal(activity)
        view.findViewById<View>(R.id.reactionOkay).performClick()
        view.findViewById<EditText>(R.id.messageInput).setText("Nice partner")
        view.findViewById<View>(R.id.sendButton).performClick()

        // Sending is asynchronous, so the test waits for exactly one feedback record before
        // reading its body.
        waitUntil { ApiServer.state(uid).getAsJsonArray("feedback")?.size() == 1 }
        val body = ApiServer.state(uid).getAsJsonArray("feedback")[0].asJsonObject.getAsJsonObject("body")
        assertEquals(501, body.get("chat").asInt)
        assertEquals(1, body.get("rate").asInt)
        assertEquals("Nice partner", body.get("text").asString)
        assertEquals("BEGINNER", body.get("english_level").asString)
        // Closing is checked last because the modal only goes away after the send.
        waitUntil { !isOpen(activity) }
    }

    @Test
    fun nothingChosenStaysOpenAndSkipSendsNothing() {
        val uid = signIn()
        val activity = host()
        val router = ReadingChatsRouter(WeakReference(activity))
        router.openFeedbackModal(FeedbackDialogKind.FEEDBACK_CHAT, 501, "BEGINNER")
        // Neither a reaction nor text: send does nothing.
        modal(activity).findViewById<View>(R.id.sendButton).performClick()
        // With nothing chosen, the modal is expected to stay open.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("FeedbackFragment"))
        modal(activity).findViewById<View>(R.id.skipTextView).performClick()
        waitUntil { !isOpen(activity) }
        // A null array means nothing was recorded for this uid, not an empty list.
        assertNull(ApiServer.state(uid).getAsJsonArray("feedback"))
    }
}

/*
 * Checks the FAQ list screen: it loads questions from the API, opens one as a FAQ item screen,
 * sends a typed question to the server as an issue, and closes when it has nothing to show.
 * openFaq starts the list with no extras, waits for the adapter to fill and lays the RecyclerView
 * out at a fixed size so rows exist as children. The item screen is built from the intent the list
 * actually started, so its extras are the ones the list passes. The signed-out case relies on the
 * API refusing with 401.
 */
package com.alralia.alralia.modules.faqlist

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.faqitem.activity.FaqItemActivity
import com.alralia.alralia.modules.faqlist.activity.FaqListActivity
import com.alralia.standins.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class FaqListActivityTest : AppTest() {

    /** Opens the FAQ as SettingsRouter.openFaqList does and waits for the questions. */
    private fun openFaq(): Pair<FaqListActivity, RecyclerView> {
        val intent = Intent(RuntimeEnvironment.getApplication(), FaqListActivity::class.java)
        val faq = Robolectric.buildActivity(FaqListActivity::class.java, intent).setup().get()
        val list = faq.findViewById<RecyclerView>(R.id.faqRecyclerView)
        // The adapter may not be set yet, so a missing one counts as 0 items.
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        // Laid out at 1080x4000 px so every question row is bound and reachable by child index.
        list.layout(0, 0, 1080, 4000)
        return faq to list
    }

    @Test
    fun faqListsTheQuestionsAndOpensOneAnswer() {
        signIn()
        val (faq, list) = openFaq()
        // Three questions from the server, and the loader hidden once they arrived.
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(View.GONE, faq.findViewById<View>(R.id.loader).visibility)
        // With no scrolling, child index 1 is adapter position 1, the second question.
        val second = list.getChildAt(1)
        assertEquals("Why can't the app hear me?", second.findViewById<TextView>(R.id.buttonLabel).text.toString())
        second.performClick()

        val next = shadowOf(faq).nextStartedActivity
        assertEquals(FaqItemActivity::class.java.name, next.component!!.className)
        // Started from the recorded intent, so the title and answer come from the extras the list
        // put in.
        val item = Robolectric.buildActivity(FaqItemActivity::class.java, next).setup().get()
        assertEquals("Why can't the app hear me?", item.findViewById<TextView>(R.id.titleTextView).text.toString())
        assertTrue(item.findViewById<TextView>(R.id.descriptionTextView).text.startsWith("Allow microphone access"))
        item.findViewById<View>(R.id.closeButton).performClick()
        assertTrue(item.isFinishing)
    }

    @Test
    fun aQuestionIsSentOnlyWhenTyped() {
        val uid = signIn()
        val (faq, _) = openFaq()
        val input = faq.findViewById<EditText>(R.id.questionTextInput)
        val send = faq.findViewById<Button>(R.id.sendButton)

        // Blank text counts as empty: spaces alone keep send disabled.
        input.setText("   ")
        assertFalse(send.isEnabled)
        input.setText("How do I reset my progress?")
        assertTrue(send.isEnabled)
        send.performClick()
        // Sending clears the input, which disables the button again.
        assertEquals("", input.text.toString())
        assertFalse(send.isEnabled)
        // The issue reaches the server later; its body holds the message and kind_of_issue FAQ.
        waitUntil { ApiServer.state(uid)?.getAsJsonArray("issues")?.size() == 1 }
        val issue = ApiServer.state(uid)!!.getAsJsonArray("issues")[0].asJsonObject.getAsJsonObject("body")
        assertEquals("How do I reset my progress?", issue.get("message").asString)
        assertEquals("FAQ", issue.get("kind_of_issue").asString)
    }

    @Test
    fun faqItemWithoutAnItemClosesAndTheListClosesWhenTheServerRefuses() {
        // An item screen started without an item finishes during setup.
        val item = Robolectric.buildActivity(FaqItemActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), FaqItemActivity::class.java)).setup().get()
        assertTrue(item.isFinishing)

        // Signed out: the API answers 401, so the list closes instead of showing nothing.
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut()
        val faq = Robolectric.buildActivity(FaqListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), FaqListActivity::class.java)).setup().get()
        // The 401 answer comes after setup returns, so finishing is awaited.
        waitUntil { faq.isFinishing }
    }
}

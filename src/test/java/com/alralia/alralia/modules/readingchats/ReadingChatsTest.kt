/*
 * Covers the reading chats list screen. `open` signs in, builds the screen and waits until the
 * chat preview pager has items. One test checks the partner and preview counts, picks advanced in
 * the difficulty dialog and checks the intent that starts chat 501. The other taps the second
 * partner, waits for its single preview and expects the paywall when that chat is started.
 */
package com.alralia.alralia.modules.readingchats

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.chatpractice.activity.ChatPracticeActivity
import com.alralia.alralia.modules.paywall.activity.PaywallActivity
import com.alralia.alralia.modules.readingchats.activity.ReadingChatsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ReadingChatsTest : AppTest() {

    private fun open(): ReadingChatsActivity {
        // Signing in here gives every test a user before the screen loads its chats.
        signIn()
        val activity = Robolectric.buildActivity(ReadingChatsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ReadingChatsActivity::class.java)).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.chatPreviewPager)
        // Waits for any items rather than a count, since each test asserts its own counts
        // afterwards.
        waitUntil { (pager.adapter?.itemCount ?: 0) > 0 }
        return activity
    }

    @Test
    fun chooseADifficultyAndStartAChat() {
        val activity = open()
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.partnersRecyclerView).adapter!!.itemCount)
        assertEquals(2, activity.findViewById<ViewPager2>(R.id.chatPreviewPager).adapter!!.itemCount)

        // The difficulty selector: advanced chosen.
        activity.findViewById<View>(R.id.chatDifficultyButtonContainer).performClick()
        // Runs the main looper so the dialog fragment is committed and can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        val selector = activity.supportFragmentManager.findFragmentByTag("ChatDifficultySelector") as DialogFragment
        selector.dialog!!.findViewById<View>(R.id.difficultyAdvancedButton).performClick()
        // Lets the chosen difficulty reach the screen before the chat is started, so the intent
        // carries it.
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<View>(R.id.startChatButton).performClick()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ChatPracticeActivity::class.java.name, chat.component!!.className)
        assertEquals(501, chat.getIntExtra("CHAT_ID_EXTRA", 0))
        assertEquals("ADVANCED", chat.getStringExtra("CHAT_DIFFICULTY_EXTRA"))
        // A default of true means a missing extra fails here, so the check proves the extra was
        // sent as false.
        assertFalse(chat.getBooleanExtra("IS_FREE_SPEAKING_EXTRA", true))
    }

    @Test
    fun anotherPartnersPaidChatShowsThePaywall() {
        val activity = open()
        // Tapping row 1 switches partners; the preview count dropping from 2 to 1 shows the list
        // was replaced.
        activity.findViewById<RecyclerView>(R.id.partnersRecyclerView).itemAt(1).performClick()
        val pager = activity.findViewById<ViewPager2>(R.id.chatPreviewPager)
        waitUntil { pager.adapter!!.itemCount == 1 }
        activity.findViewById<View>(R.id.startChatButton).performClick()
        assertEquals(PaywallActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}

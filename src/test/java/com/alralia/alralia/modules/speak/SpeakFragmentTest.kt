/*
 * Opens SpeakFragment inside a bare AppCompatActivity and checks its preview sections. cardAt
 * forces a measure and layout pass so that a list has bound view holders to tap. The test checks
 * that each of the four sections shows items and that its all-button opens the matching list
 * screen. It then taps the first pronunciation pack and the first reading chat and checks the ids
 * and level that their intents carry.
 */
package com.alralia.alralia.modules.speak

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.chatpractice.activity.ChatPracticeActivity
import com.alralia.alralia.modules.courselist.activity.CourseListActivity
import com.alralia.alralia.modules.freespeakinglist.activity.FreeSpeakingListActivity
import com.alralia.alralia.modules.phrasepacklist.activity.PhrasePackListActivity
import com.alralia.alralia.modules.pronunciation.activity.PronunciationActivity
import com.alralia.alralia.modules.readingchats.activity.ReadingChatsActivity
import com.alralia.alralia.modules.speak.fragment.SpeakFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SpeakFragmentTest : AppTest() {

    private fun RecyclerView.cardAt(position: Int): View {
        // Exact specs of 4000 by 600 pixels give the list a size before layout; without a layout
        // pass no holders are bound, findViewHolderForAdapterPosition returns null and the !!
        // throws.
        measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        layout(0, 0, 4000, 600)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun sectionsWithPreviewsOpenTheirListsAndItems() {
        signIn()
        // The speak tab of the main screen's pager, in a plain host.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = SpeakFragment()
        // commitNow attaches the fragment at once, so requireView on the next line already has a
        // view.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val view = fragment.requireView()
        waitUntil { view.findViewById<View>(R.id.loader).visibility == View.GONE }

        val sections = mapOf(
            R.id.freeSpeakingSection to FreeSpeakingListActivity::class.java,
            R.id.readingChatsSection to ReadingChatsActivity::class.java,
            R.id.experiencesSection to CourseListActivity::class.java,
            R.id.pronunciationSection to PhrasePackListActivity::class.java)
        // Each pass pops one started activity, so every all-button must start exactly one screen,
        // in the order the map lists them.
        for ((id, list) in sections) {
            val section = view.findViewById<View>(id)
            assertTrue((section.findViewById<RecyclerView>(R.id.itemsRecyclerView).adapter!!.itemCount) > 0)
            section.findViewById<View>(R.id.allButton).performClick()
            assertEquals(list.name, shadowOf(host).nextStartedActivity.component!!.className)
        }
        // The pronunciation preview holds exactly two packs.
        assertEquals(2, view.findViewById<View>(R.id.pronunciationSection).findViewById<RecyclerView>(R.id.itemsRecyclerView).adapter!!.itemCount)

        // Items: a free phrase pack opens its phrases, a free chat opens at its own level.
        view.findViewById<View>(R.id.pronunciationSection).findViewById<RecyclerView>(R.id.itemsRecyclerView).cardAt(0).performClick()
        val pack = shadowOf(host).nextStartedActivity
        assertEquals(PronunciationActivity::class.java.name, pack.component!!.className)
        // A default of 0 means a missing extra fails the check instead of passing silently.
        assertEquals(401, pack.getIntExtra("PACK_ID_EXTRA", 0))
        view.findViewById<View>(R.id.readingChatsSection).findViewById<RecyclerView>(R.id.itemsRecyclerView).cardAt(0).performClick()
        val chat = shadowOf(host).nextStartedActivity
        assertEquals(ChatPracticeActivity::class.java.name, chat.component!!.className)
        assertEquals(501, chat.getIntExtra("CHAT_ID_EXTRA", 0))
        // The chat's level travels as the string BEGINNER under CHAT_DIFFICULTY_EXTRA.
        assertEquals("BEGINNER", chat.getStringExtra("CHAT_DIFFICULTY_EXTRA"))
    }
}

/*
 * Tests the free-speaking list screen, with its topic pager and category list, and each category's
 * topic list. It checks which chat each entry opens and that topic chats depend on the
 * subscription ApiServer holds for the user. openCategory clicks a category row, then builds the
 * recorded intent into a real FreeSpeakingTopicListActivity, because Robolectric records started
 * intents without launching them. The expected chat ids and texts come from ApiServer's catalogue.
 */
package com.alralia.alralia.modules.freespeakinglist

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.chatpractice.activity.ChatPracticeActivity
import com.alralia.alralia.modules.freespeakinglist.activity.FreeSpeakingListActivity
import com.alralia.alralia.modules.freespeakingtopiclist.activity.FreeSpeakingTopicListActivity
import com.alralia.alralia.modules.paywall.activity.PaywallActivity
import com.alralia.standins.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class FreeSpeakingListTest : AppTest() {

    /** A category row tapped in the list, then the topic list opened with the router's intent. */
    private fun openCategory(list: FreeSpeakingListActivity, position: Int): Pair<FreeSpeakingTopicListActivity, RecyclerView> {
        list.findViewById<RecyclerView>(R.id.categoriesRecyclerView).itemAt(position).performClick()
        // nextStartedActivity removes the recorded intent, so each call opens the latest category
        // tap once.
        val topics = Robolectric.buildActivity(FreeSpeakingTopicListActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        val recycler = topics.findViewById<RecyclerView>(R.id.topicsRecyclerView)
        // The header row and the category's two topics.
        waitUntil { recycler.adapter?.itemCount == 3 }
        return topics to recycler
    }

    @Test
    fun chooseAndStartAFreeSpeakingChat() {
        val uid = signIn()
        storeShowsProducts(fetch = true)
        val list = Robolectric.buildActivity(FreeSpeakingListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), FreeSpeakingListActivity::class.java)).setup().get()
        val categories = list.findViewById<RecyclerView>(R.id.categoriesRecyclerView)
        val pager = list.findViewById<ViewPager2>(R.id.freeSpeakingTopicsPager)
        // The first topics of the catalogue in the pager, the categories below.
        waitUntil { categories.adapter!!.itemCount == 2 && pager.adapter!!.itemCount == 2 }
        // Start opens chat 711 as a free-speaking chat even though the user has no subscription
        // yet.
        list.findViewById<View>(R.id.startChatButton).performClick()
        val chat = shadowOf(list).nextStartedActivity
        assertEquals(ChatPracticeActivity::class.java.name, chat.component!!.className)
        assertEquals(711, chat.getIntExtra("CHAT_ID_EXTRA", 0))
        assertTrue(chat.getBooleanExtra("IS_FREE_SPEAKING_EXTRA", false))

        // A category's topics: closed to an unpaid user (the paywall), open once subscribed.
        val (topics, recycler) = openCategory(list, 0)
        assertEquals("Daily life", recycler.itemAt(0).findViewById<TextView>(R.id.titleLabel).text.toString())
        // Position 2 is the category's second topic, after the header and the first topic.
        assertEquals("Describe your morning routine", recycler.itemAt(2).findViewById<TextView>(R.id.topicDescription).text.toString())
        recycler.itemAt(2).performClick()
        // Without a subscription, tapping a topic opens PaywallActivity instead of a chat.
        assertEquals(PaywallActivity::class.java.name, shadowOf(topics).nextStartedActivity.component!!.className)

        // Only ApiServer changes here; a newly opened topic list (category 1) sees the new state.
        ApiServer.setSubscribed(uid, true)
        val (paid, paidRecycler) = openCategory(list, 1)
        paidRecycler.itemAt(2).performClick()
        val topicChat = shadowOf(paid).nextStartedActivity
        assertEquals(ChatPracticeActivity::class.java.name, topicChat.component!!.className)
        // Chat 714 is the second topic of the second category.
        assertEquals(714, topicChat.getIntExtra("CHAT_ID_EXTRA", 0))
    }
}

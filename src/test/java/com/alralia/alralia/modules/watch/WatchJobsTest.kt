/*
 * Checks the watch tab and the screens it leads to (a pack's list, the YouTube list and player,
 * the inbox and recent) against ApiServer's content for a signed-in user. startWatch hosts
 * WatchFragment in a bare AppCompatActivity. item forces a tall layout so that the holder of any
 * row in these short lists exists. next reads the intent an activity started through Robolectric's
 * shadow. watched saves a video's progress through NetworkApi while ApiServer's clock is moved
 * back by a number of days, so the inbox and recent tests decide which tips count as watched, and
 * when.
 */
package com.alralia.alralia.modules.watch

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.inbox.activity.InboxActivity
import com.alralia.alralia.modules.recent.activity.RecentActivity
import com.alralia.alralia.modules.tips.activity.TipsActivity
import com.alralia.alralia.modules.tips.model.TipsSource
import com.alralia.alralia.modules.watch.fragment.WatchFragment
import com.alralia.alralia.modules.watchlist.activity.WatchListActivity
import com.alralia.alralia.modules.youtubelist.activity.YoutubeListActivity
import com.alralia.alralia.modules.youtubevideo.activity.YoutubeVideoActivity
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.networking.model.watchvideo.WatchVideoProgressRequestData
import com.alralia.standins.ApiServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Clock
import java.time.Duration

class WatchJobsTest : AppTest() {

    private fun startWatch(): Pair<AppCompatActivity, WatchFragment> {
        signIn()
        // A plain AppCompatActivity is the host, so the fragment runs without the main screen;
        // commitNow adds it to android.R.id.content and creates its view before this returns.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = WatchFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return host to fragment
    }

    private fun RecyclerView.item(position: Int): View {
        // At a height of 6000 px every row of these lists is laid out at once; a row outside the
        // laid-out area has no holder and the !! throws.
        measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 720, 6000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call takes the following start;
     * because the return type is non-null, a click that started nothing fails here.
     */
    private fun next(activity: android.app.Activity): Intent = shadowOf(activity).nextStartedActivity

    /**
     * ApiServer's clock is offset back by daysAgo only for this save and then set back to system
     * UTC, so the record is dated that many days earlier; runBlocking waits for the suspend call
     * to finish.
     */
    private fun watched(videoId: Int, daysAgo: Long = 0) = runBlocking {
        ApiServer.setClock(Clock.offset(Clock.systemUTC(), Duration.ofDays(-daysAgo)))
        NetworkApi.service.saveWatchVideoProgress(WatchVideoProgressRequestData(videoId, false, "WATCH_VIDEO", null))
        ApiServer.setClock(Clock.systemUTC())
    }

    @Test
    fun watchTabShowsPacksAndYoutubeAndOpensEachScreen() {
        val (host, fragment) = startWatch()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.watchRecycleView)
        // header + two packs + the YouTube row (second, as there are two packs)
        waitUntil { (list.adapter?.itemCount ?: 0) == 4 }
        // Row order is header, first pack, the YouTube row, then the second pack, so the rows at
        // positions 1 and 3 are packs and position 2 is the YouTube row.
        val pack = list.item(1)
        assertEquals("Everyday English", pack.findViewById<TextView>(R.id.titleLabel).text)
        // 0/3 means none of the pack's three videos is watched; no progress is saved in this test,
        // and the pack's own screen below lists those three videos under its title row.
        assertEquals("0/3", pack.findViewById<TextView>(R.id.statsLabel).text)
        assertEquals("2", list.item(2).findViewById<TextView>(R.id.statsLabel).text)
        assertEquals("Prizes", list.item(3).findViewById<TextView>(R.id.titleLabel).text)

        // Tapping a pack's title opens the pack by its id, 301, while tapping one of its videos
        // opens that video's tip, 311, directly.
        pack.findViewById<View>(R.id.titleContainer).performClick()
        assertEquals(301, next(host).getIntExtra("WATCH_PACK_ID", 0))
        pack.findViewById<RecyclerView>(R.id.videoRecyclerView).item(0).performClick()
        val tip = next(host)
        assertEquals(TipsActivity::class.java.name, tip.component!!.className)
        assertEquals(311, tip.getIntExtra("TIP_ID_EXTRA", 0))
        // On the YouTube row the title opens the whole list and the cover image opens the video
        // itself, carrying its id.
        list.item(2).findViewById<View>(R.id.titleContainer).performClick()
        assertEquals(YoutubeListActivity::class.java.name, next(host).component!!.className)
        list.item(2).findViewById<View>(R.id.videoCoverImage).performClick()
        assertEquals("M7lc1UVf-VE", next(host).getStringExtra("VIDEO_ID_EXTRA"))

        // At a phone's width the header's title reads on one line; it opens the inbox and recent.
        assertEquals(1, (list.item(0).findViewById<ViewGroup>(R.id.titleContainer).getChildAt(0) as TextView).lineCount)
        // The header's inbox and recent buttons each start their own activity; they are checked by
        // class name, as neither passes an extra that is asserted.
        list.item(0).findViewById<View>(R.id.inboxButton).performClick()
        assertEquals(InboxActivity::class.java.name, next(host).component!!.className)
        list.item(0).findViewById<View>(R.id.recentButton).performClick()
        assertEquals(RecentActivity::class.java.name, next(host).component!!.className)
    }

    @Test
    fun lockedGiftVideoShowsTheHintInsteadOfOpening() {
        val (host, fragment) = startWatch()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.watchRecycleView)
        waitUntil { (list.adapter?.itemCount ?: 0) == 4 }
        // The first video of the gift pack (row 3) is the locked one, so its lock icon shows.
        val gift = list.item(3).findViewById<RecyclerView>(R.id.videoRecyclerView).item(0)
        assertEquals(View.VISIBLE, gift.findViewById<View>(R.id.itemLock).visibility)
        gift.performClick()
        // The hint is added asynchronously, so the test waits for its tag; it is looked up in
        // parentFragmentManager, the manager the fragment was added to.
        waitUntil { fragment.parentFragmentManager.findFragmentByTag("LockedContentHint") != null }
        // nextStartedActivity is read directly rather than through next, because null is the
        // expected answer here.
        assertEquals(null, shadowOf(host).nextStartedActivity)
    }

    @Test
    fun watchPackListsItsVideosAndOpensATip() {
        signIn()
        // The pack id is the only extra given to the list screen, the same pack 301 as on the
        // watch tab.
        val intent = Intent().putExtra("WATCH_PACK_ID", 301)
        val screen = Robolectric.buildActivity(WatchListActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.videoRecyclerView)
        // Four rows: the pack's title row and its three videos, so position 2 is the second video,
        // tip 312.
        waitUntil { (list.adapter?.itemCount ?: 0) == 4 }
        val second = list.item(2)
        assertEquals("The th sound", second.findViewById<TextView>(R.id.itemTitleView).text)
        // Once the rows are shown, the loader is gone.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.loader).visibility)
        second.performClick()
        val tip = next(screen)
        assertEquals(312, tip.getIntExtra("TIP_ID_EXTRA", 0))
        // A tip opened from a pack's list is tagged WATCH_VIDEO; the same kind of open from the
        // inbox is tagged INBOX_VIDEO.
        assertEquals(TipsSource.WATCH_VIDEO, tip.getSerializableExtra("TIPS_SOURCE_EXTRA"))
    }

    @Test
    fun giftPackIsTitledPrizesAndItsLockedVideoOpensNothing() {
        signIn()
        val intent = Intent().putExtra("WATCH_PACK_ID", 302)
        val screen = Robolectric.buildActivity(WatchListActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.videoRecyclerView)
        // Two rows: the pack's title and its one locked video.
        waitUntil { (list.adapter?.itemCount ?: 0) == 2 }
        assertEquals("Prizes", list.item(0).findViewById<TextView>(R.id.titleLabel).text)
        list.item(1).performClick()
        // The hint shows in the activity's own fragment manager, as there is no host fragment
        // here.
        waitUntil { screen.supportFragmentManager.findFragmentByTag("LockedContentHint") != null }
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun youtubePackListsVideosAndOpensOneInThePlayer() {
        signIn()
        val screen = Robolectric.buildActivity(YoutubeListActivity::class.java, Intent()).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.videoRecyclerView)
        // Three rows; the one at position 2 is the video opened below.
        waitUntil { (list.adapter?.itemCount ?: 0) == 3 }
        list.item(2).findViewById<View>(R.id.videoCoverImage).performClick()
        val open = next(screen)
        assertEquals(YoutubeVideoActivity::class.java.name, open.component!!.className)

        // The intent the list started is replayed into a real player activity, so the player gets
        // the same video id.
        val player = Robolectric.buildActivity(YoutubeVideoActivity::class.java, open).setup().get()
        // Right after setup the loader still shows and the screen stays open; only the close
        // button finishes it.
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.loader).visibility)
        assertTrue(!player.isFinishing)
        player.findViewById<View>(R.id.closeButton).performClick()
        assertTrue(player.isFinishing)
        // No video id: nothing to play, the screen closes at once.
        val empty = Robolectric.buildActivity(YoutubeVideoActivity::class.java, Intent()).setup().get()
        assertTrue(empty.isFinishing)
    }

    @Test
    fun inboxListsTipsMarksWatchedOnesAndOpensOne() {
        // The state is reset first, so the saves made in this test are the only watched records.
        ApiServer.reset()
        signIn()
        // Tip 312 counts as watched, so it loses its red dot while 313 keeps its dot.
        watched(312)
        val screen = Robolectric.buildActivity(InboxActivity::class.java, Intent()).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.inboxRecyclerView)
        // Three rows: a header and two tips. Row 1 is tip 312, watched and without a dot, and row
        // 2 is tip 313, unwatched and with its dot.
        waitUntil { (list.adapter?.itemCount ?: 0) == 3 }
        val first = list.item(1)
        assertEquals("The th sound", first.findViewById<TextView>(R.id.titleView).text)
        assertEquals(View.GONE, first.findViewById<View>(R.id.redDotIcon).visibility)
        assertEquals(View.VISIBLE, list.item(2).findViewById<View>(R.id.redDotIcon).visibility)
        list.item(2).performClick()
        val tip = next(screen)
        assertEquals(313, tip.getIntExtra("TIP_ID_EXTRA", 0))
        assertEquals(TipsSource.INBOX_VIDEO, tip.getSerializableExtra("TIPS_SOURCE_EXTRA"))
    }

    @Test
    fun recentGroupsByPeriodAndOpensAnItem() {
        // The state is reset so that only the three dated saves below fill the recent list.
        ApiServer.reset()
        signIn()
        // Saves dated five days ago, one day ago and now fall into Earlier, Yesterday and Today
        // respectively.
        watched(313, daysAgo = 5)
        watched(311, daysAgo = 1)
        watched(312)
        val screen = Robolectric.buildActivity(RecentActivity::class.java, Intent()).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recentRecyclerView)
        // header + (Today, 312) + (Yesterday, 311) + (Earlier, 313)
        waitUntil { (list.adapter?.itemCount ?: 0) == 7 }
        // Label rows sit at positions 1, 3 and 5 and each group's one item follows its label, so
        // position 4 is the Yesterday item, tip 311.
        val labels = listOf(1, 3, 5).map { list.item(it).findViewById<TextView>(R.id.nameTextView).text.toString() }
        assertEquals(listOf("Today", "Yesterday", "Earlier"), labels)
        assertEquals("Linking words together", list.item(4).findViewById<TextView>(R.id.nameTextView).text)
        list.item(4).performClick()
        val tip = next(screen)
        assertEquals(311, tip.getIntExtra("TIP_ID_EXTRA", 0))
        assertEquals(TipsSource.WATCH_VIDEO, tip.getSerializableExtra("TIPS_SOURCE_EXTRA"))
        // A period row opens nothing.
        list.item(1).performClick()
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }
}

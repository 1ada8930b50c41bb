/*
 * Checks the phrase pack list and its round trips through the content filter picker. openList()
 * signs in, opens the list and waits for three rows: row 0 holds the level, category and
 * remove-filter buttons, and rows 1 and 2 are the two packs. A filter is applied by building the
 * picker from the intent the list started, clicking one of its rows, and feeding the picker's
 * result back with receiveResult, after which the list drops to two rows. Row 1 is the free pack
 * and opens pronunciation with pack id 401; row 2 is paid and opens the paywall.
 */
package com.alralia.alralia.modules.phrasepacklist

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.contentfilter.activity.ContentFilterActivity
import com.alralia.alralia.modules.paywall.activity.PaywallActivity
import com.alralia.alralia.modules.phrasepacklist.activity.PhrasePackListActivity
import com.alralia.alralia.modules.pronunciation.activity.PronunciationActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PhrasePackListTest : AppTest() {

    /**
     * Sign-in happens here, so every test has a signed-in user before the list loads.
     */
    private fun openList(): Pair<PhrasePackListActivity, RecyclerView> {
        signIn()
        val activity = Robolectric.buildActivity(PhrasePackListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PhrasePackListActivity::class.java)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.phrasePackListRecyclerView)
        // The adapter fills after loading, so the count is awaited rather than read once.
        waitUntil { list.adapter!!.itemCount == 3 }
        return activity to list
    }

    @Test
    fun packsFilteredByLevelThenUnfilteredOpenThePack() {
        val (activity, list) = openList()

        // The level filter: the picker screen, its first level (beginner) chosen, one pack left.
        list.itemAt(0).findViewById<View>(R.id.levelButton).performClick()
        // The captured intent is used twice: to build the picker and to route the picker's result
        // back to the list.
        val pickerIntent = shadowOf(activity).nextStartedActivity
        assertEquals(ContentFilterActivity::class.java.name, pickerIntent.component!!.className)
        val picker = Robolectric.buildActivity(ContentFilterActivity::class.java, pickerIntent).setup().get()
        val levels = picker.findViewById<RecyclerView>(R.id.contentFilterRecyclerView)
        waitUntil { (levels.adapter?.itemCount ?: 0) > 0 }
        // Picking a level finishes the picker with RESULT_OK and its choice in the result intent.
        levels.itemAt(0).performClick()
        val picked = shadowOf(picker)
        assertEquals(Activity.RESULT_OK, picked.resultCode)
        // Robolectric does not deliver the result between the two activities, so receiveResult
        // hands it to the list as onActivityResult would.
        shadowOf(activity).receiveResult(pickerIntent, picked.resultCode, picked.resultIntent)
        // One pack matches the level, so the filter row plus that pack makes two rows.
        waitUntil { list.adapter!!.itemCount == 2 }
        // While a filter is on, the filter row shows the remove-filters button.
        assertEquals(View.VISIBLE, list.itemAt(0).findViewById<View>(R.id.removeFiltersButton).visibility)

        // Filters removed: both packs again; the free one opens its phrases.
        list.itemAt(0).findViewById<View>(R.id.removeFiltersButton).performClick()
        waitUntil { list.adapter!!.itemCount == 3 }
        list.itemAt(1).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PronunciationActivity::class.java.name, next.component!!.className)
        // The pack id travels as PACK_ID_EXTRA; 0 is the default read when the extra is missing.
        assertEquals(401, next.getIntExtra("PACK_ID_EXTRA", 0))
    }

    @Test
    fun aPaidPackShowsThePaywallAndACategoryFilterKeepsItsPacks() {
        val (activity, list) = openList()
        // Row 2 is the paid pack, and a tap on it opens the paywall instead of its phrases.
        list.itemAt(2).performClick()
        assertEquals(PaywallActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        list.itemAt(0).findViewById<View>(R.id.categoryButton).performClick()
        val pickerIntent = shadowOf(activity).nextStartedActivity
        val picker = Robolectric.buildActivity(ContentFilterActivity::class.java, pickerIntent).setup().get()
        val categories = picker.findViewById<RecyclerView>(R.id.contentFilterRecyclerView)
        // The category picker lists two categories.
        waitUntil { (categories.adapter?.itemCount ?: 0) == 2 }
        categories.itemAt(1).performClick()
        shadowOf(activity).receiveResult(pickerIntent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The second category leaves one pack, the paid one, so row 1 now opens the paywall.
        waitUntil { list.adapter!!.itemCount == 2 }
        list.itemAt(1).performClick()
        assertEquals(PaywallActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}

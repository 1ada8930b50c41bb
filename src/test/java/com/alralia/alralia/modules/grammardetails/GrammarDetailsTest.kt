/*
 * Tests the grammar details screen built from a recognized phrase, its corrected form and word
 * indices, checking the header row and the explanation rows ApiServer returns. open() builds a new
 * activity on each call and waits until its list has an adapter; after that the loader is already
 * hidden. Both calls pass the same WordIndex(1, 1) lists, so the different row counts come only
 * from the phrases.
 */
package com.alralia.alralia.modules.grammardetails

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.grammardetails.activity.GrammarDetailsActivity
import com.alralia.alralia.networking.model.practice.WordIndex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class GrammarDetailsTest : AppTest() {

    /** The intent ChatPracticeRouter.openGrammarSuggestions builds; waits for the stand-in's answer. */
    private fun open(recognized: String, corrected: String): Pair<GrammarDetailsActivity, RecyclerView> {
        val intent = Intent(RuntimeEnvironment.getApplication(), GrammarDetailsActivity::class.java)
            .putExtra("RECOGNIZED_TEXT_EXTRA", recognized)
            .putExtra("CORRECTED_TEXT_EXTRA", corrected)
            .putParcelableArrayListExtra("MISTAKE_INDICES_EXTRA", arrayListOf(WordIndex(1, 1)))
            .putParcelableArrayListExtra("IMPROVED_INDICES_EXTRA", arrayListOf(WordIndex(1, 1)))
        val activity = Robolectric.buildActivity(GrammarDetailsActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.grammarDetailsRecyclerView)
        waitUntil { list.adapter != null }
        return activity to list
    }

    @Test
    fun grammarDetailsOfAPhraseFromTheStandIn() {
        val (activity, list) = open("She go to school yesterday", "She went to school yesterday")
        // The loader is hidden once the answer has arrived and the adapter is set.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loader).visibility)
        // One header row plus one explanation for "go" corrected to "went".
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("She go to school yesterday", list.itemAt(0).findViewById<TextView>(R.id.recognizedTextView).text.toString())
        assertEquals("She went to school yesterday", list.itemAt(0).findViewById<TextView>(R.id.correctedTextView).text.toString())
        // The first explanation starts expanded.
        val detail = list.itemAt(1)
        assertEquals("Use \"went\" instead of \"go\" here.", detail.findViewById<TextView>(R.id.contentTextView).text.toString())
        // An alpha of 1 on the content container is the expanded state.
        assertEquals(1f, detail.findViewById<View>(R.id.contentContainer).alpha)

        // Nothing to correct: only the header.
        val (_, none) = open("He has a dog", "He has a dog")
        // Identical phrases give no explanation rows.
        assertEquals(1, none.adapter!!.itemCount)

        // The close button is in the header row of the first activity, which is still open while
        // the second one runs.
        list.itemAt(0).findViewById<View>(R.id.closeButton).performClick()
        assertTrue(activity.isFinishing)
    }
}

/*
 * Checks favorites end to end: adding words of a sentence on the add screen, then the favorites
 * list that pages, sorts, speaks and deletes them. Each step is confirmed both on screen and in
 * ApiServer's per-user state, where favorites are an array of objects with a text field in the
 * order added. The list is opened with the item kind and sort order written to local storage
 * first. Its row 0 is a header holding the count and the sort button, so words start at row 1 and
 * row counts are one more than the words shown: 20 words on the first page make 21 rows.
 */
package com.alralia.alralia.modules.favoriteslist

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alralia.alralia.AppTest
import com.alralia.alralia.Application
import com.alralia.alralia.R
import com.alralia.alralia.modules.favoritesadd.activity.FavoritesAddActivity
import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource
import com.alralia.alralia.modules.favoriteslist.activity.FavoritesListActivity
import com.alralia.alralia.modules.favoriteslist.model.FavoritesItemKind
import com.alralia.alralia.modules.sortkindselector.model.SortKind
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.networking.model.favorites.SentenceToWordsRequest
import androidx.fragment.app.DialogFragment
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.standins.ApiServer
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

class FavoritesTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication() as Application

    /** The add screen as the pronunciation screen opens it (PronunciationRouter.openFavoritesAdd). */
    private fun add(phraseId: Int, text: String): FavoritesAddActivity {
        // Empty translation and zero pack and episode ids; only the phrase id and text vary
        // between calls.
        val intent = Intent(app, FavoritesAddActivity::class.java).putExtra("PHRASE_ID_EXTRA", phraseId).putExtra("PHRASE_TEXT_EXTRA", text)
            .putExtra("PHRASE_TRANSLATION_EXTRA", "").putExtra("WORDS_ADDED_SOURCE_EXTRA", FavoritesWordsAddedSource.SPEAK_PRONUNCIATION)
            .putExtra("PACK_ID_EXTRA", 0).putExtra("EPISODE_ID_EXTRA", 0)
        return Robolectric.buildActivity(FavoritesAddActivity::class.java, intent).setup().get()
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** The texts of the user's favorites as the server keeps them, in the order added. */
    private fun favorites(uid: String) = ApiServer.state(uid)!!.getAsJsonArray("favorites")?.map { it.asJsonObject["text"].asString } ?: emptyList()

    /** The words list as the words tab opens it (WordsRouter.openFavoritesList), once its first page has come. */
    private fun wordsList(sort: SortKind, rows: Int): FavoritesListActivity {
        // Kind and sort are stored before launch, so the list opens with them.
        app.localStorage.setCurrentFavoritesItemKind(FavoritesItemKind.WORD)
        app.localStorage.setCurrentFavoritesWordsSortKind(sort)
        val list = Robolectric.buildActivity(FavoritesListActivity::class.java, Intent(app, FavoritesListActivity::class.java).putExtra("source", Source.WORDS)).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.favoritesRecyclerView)
        // rows counts the header too, e.g. 3 for two words.
        waitFor { recycler.adapter!!.itemCount == rows }
        return list
    }

    @Test
    fun aSentencesWordsAreAddedThenListedSpokenAndDeleted() {
        val uid = signIn()
        val screen = add(411, "I wake up early")
        // The add screen has one page per word found in the sentence, three here.
        waitFor { (screen.findViewById<ViewPager2>(R.id.wordsPager).adapter?.itemCount ?: 0) == 3 }
        // The words of the sentence: the first and the next one are added.
        screen.findViewById<TabLayout>(R.id.headerTabs).getTabAt(1)!!.select()
        // Added with tab 1 selected; the remove button appears once the add went through.
        screen.findViewById<View>(R.id.addButton).performClick()
        waitFor { favorites(uid).size == 1 && screen.findViewById<View>(R.id.removeButton).visibility == View.VISIBLE }
        val next = screen.findViewById<View>(R.id.nextWordButton)
        // A raw down and up touch pair rather than performClick, so handling driven by touch
        // events runs as it would on a device.
        next.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        next.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        waitFor { screen.findViewById<View>(R.id.addButton).visibility == View.VISIBLE }
        screen.findViewById<View>(R.id.addButton).performClick()
        waitFor { favorites(uid).size == 2 }
        // Index 1 because favorites keep the order added, and wake up was added second.
        assertEquals("wake up", favorites(uid)[1])

        // Listed A to Z; a word is spoken; one is deleted.
        val rows = wordsList(SortKind.WORD_AZ, 3).findViewById<RecyclerView>(R.id.favoritesRecyclerView)
        val speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Row 2 is the second word alphabetically, after the header and the first word.
        assertEquals("wake up", text(rows.itemAt(2), R.id.textView))
        rows.itemAt(2).findViewById<View>(R.id.buttonPlay).performClick()
        // Speech goes through TextToSpeech, so the shadow of its last instance records what was
        // spoken.
        waitFor { speech.lastSpokenText == "wake up" }
        // Deleting row 1 removes the other word, leaving wake up as the only favorite and two
        // rows.
        rows.itemAt(1).findViewById<View>(R.id.buttonDelete).performClick()
        waitFor { favorites(uid) == listOf("wake up") && rows.adapter!!.itemCount == 2 }
        assertEquals("wake up", text(rows.itemAt(1), R.id.textView))
        // With one word left the header uses the singular form.
        assertEquals("1 word", text(rows.itemAt(0), R.id.itemsCountTextView))
    }

    @Test
    fun manyFavoritesComeInPagesAndASortStartsFromTheFirstPageAgain() {
        signIn()
        // 21 words made favorites through the API, as the add screen does: more than one page (20).
        runBlocking {
            val sentence = "alpha bravo charlie delta echo foxtrot golf hotel india juliett kilo lima mike november oscar papa quebec romeo sierra tango uniform"
            // sentenceToWords returns the 21 words, and each id is added to favorites in sentence
            // order.
            NetworkApi.service.sentenceToWords(SentenceToWordsRequest(sentence, null, null)).data.forEach { NetworkApi.service.addWordToFavorites(it.id) }
        }
        // 21 rows: the header and the first page of 20 words.
        val activity = wordsList(SortKind.CREATED_ASC, 21)
        val rows = activity.findViewById<RecyclerView>(R.id.favoritesRecyclerView)
        // CREATED_ASC lists oldest first, so alpha is at row 1.
        assertEquals("alpha", text(rows.itemAt(1), R.id.textView))
        // Scrolled to the end: the next page comes.
        rows.scrollToPosition(20)
        waitFor { rows.adapter!!.itemCount == 22 }
        assertEquals("uniform", text(rows.itemAt(21), R.id.textView))

        // Sorted Z to A through the sort selector: the first page again, in that order.
        rows.itemAt(0).findViewById<View>(R.id.sortButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The selector dialog is shown after the looper idles and is found by its tag.
        val sorter = activity.supportFragmentManager.findFragmentByTag("SortKindSelectorFragment") as DialogFragment
        // Option 1 of the selector is the Z to A order, as the next wait confirms by uniform
        // leading.
        sorter.requireView().findViewById<RecyclerView>(R.id.sortKindRecyclerView).itemAt(1).performClick()
        // A new sort starts from page one again: back to 21 rows, with uniform first.
        waitFor { rows.adapter!!.itemCount == 21 && text(rows.itemAt(1), R.id.textView) == "uniform" }
        // The header counts all 21 words, not only the loaded rows.
        assertEquals("21 words", text(rows.itemAt(0), R.id.itemsCountTextView))
    }

    @Test
    fun withoutAPhraseTheAddScreenClosesAndAnEmptyKindSaysSo() {
        signIn()
        // Phrase id 0 and empty text make the add screen finish during setup.
        assertTrue(add(0, "").isFinishing)
        app.localStorage.setCurrentFavoritesItemKind(FavoritesItemKind.WORD)
        val list = Robolectric.buildActivity(FavoritesListActivity::class.java, Intent(app, FavoritesListActivity::class.java).putExtra("source", Source.WORDS)).setup().get()
        // Once the loader hides with no favorites of this kind, the empty message shows.
        waitFor { list.findViewById<View>(R.id.loader).visibility == View.GONE }
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.noItemsMessageText).visibility)
    }
}

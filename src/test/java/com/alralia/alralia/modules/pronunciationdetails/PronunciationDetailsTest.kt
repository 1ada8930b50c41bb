package com.alralia.alralia.modules.pronunciationdetails

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.pronunciationdetails.activity.PronunciationDetailsActivity
import com.alralia.alralia.modules.tips.activity.TipsActivity
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.networking.model.pronunciation.PhrasesPackSource
import com.alralia.standins.ApiServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

class PronunciationDetailsTest : AppTest() {

    private fun favorites(uid: String) = ApiServer.state(uid).getAsJsonArray("favorites")?.size() ?: 0

    @Test
    fun wordsTheirSoundsFavoritesAndTheSymbolVideo() {
        // Signed in before the blocking network fetch and the favorites calls, which act for this
        // user.
        val uid = signIn()
        // The intent PronunciationRouter.openPronunciationDetails builds, with the pack's own sound symbols.
        val elements = runBlocking { NetworkApi.service.getPhrasesByPack(401, PhrasesPackSource.SPEAK) }.transcriptionElements
        // Six result values, as many as the symbols in θæŋk ju (θ, æ, ŋ, k, j, u), with the second
        // one low.
        val intent = Intent(RuntimeEnvironment.getApplication(), PronunciationDetailsActivity::class.java)
            .putExtra("PHRASE_TEXT_EXTRA", "Thank you").putExtra("PHRASE_ID_EXTRA", 411)
            .putExtra("TRANSCRIPTION_EXTRA", "θæŋk ju").putExtra("PRONUNCIATION_RESULTS_EXTRA", floatArrayOf(0.9f, 0.2f, 0.9f, 0.9f, 0.9f, 0.9f))
            .putExtra("SENSITIVITY_EXTRA", 50).putParcelableArrayListExtra("TRANSCRIPTION_ELEMENTS_EXTRA", ArrayList(elements))
        val activity = Robolectric.buildActivity(PronunciationDetailsActivity::class.java, intent).setup().get()
        val words = activity.findViewById<ViewPager2>(R.id.wordsPager)
        // ViewPager2's internal RecyclerView, used to reach the bound view holder of a page.
        val pages = words.getChildAt(0) as RecyclerView
        val symbols = activity.findViewById<RecyclerView>(R.id.symbolsRecyclerView)
        // "θæŋk": the two sounds the catalogue knows, for the first word.
        waitUntil { symbols.adapter!!.itemCount == 2 && pages.findViewHolderForAdapterPosition(0) != null }
        assertEquals("Thank you", activity.findViewById<TextView>(R.id.phraseTextView).text.toString())
        // Two pages, one per word of "Thank you".
        assertEquals(2, words.adapter!!.itemCount)
        val page = pages.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Thank", page.findViewById<TextView>(R.id.phaseText).text.toString())

        // The word spoken; the symbol's audio: play shows stop, stop shows play again.
        page.findViewById<View>(R.id.wordButtonPlay).performClick()
        // The latest text-to-speech instance's shadow records what was spoken, here the word of
        // page 0.
        assertEquals("Thank", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
        activity.findViewById<View>(R.id.symbolSoundButtonPlay).performClick()
        // Play and stop swap visibility: after play, stop is visible; after stop, play is back.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.symbolSoundButtonStop).visibility)
        activity.findViewById<View>(R.id.symbolSoundButtonStop).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.symbolSoundButtonPlay).visibility)

        // The word to favorites on the server, and out again.
        page.findViewById<View>(R.id.favoritesButton).performClick()
        waitUntil { favorites(uid) == 1 }
        val favoritesButton = page.findViewById<ImageButton>(R.id.favoritesButton)
        // Drawables carry no id, so the icon is checked through its shadow's source resource; the
        // wait covers the button updating only after the server call.
        waitUntil { shadowOf(favoritesButton.drawable).createdFromResId == R.drawable.ic_favorites_added_pronunciation_48 }
        favoritesButton.performClick()
        waitUntil { favorites(uid) == 0 }

        // The symbol's video.
        activity.findViewById<View>(R.id.symbolWatchButtonContainer).performClick()
        // Pops the last intent the activity started; the screen itself is not launched.
        val video = shadowOf(activity).nextStartedActivity
        assertEquals(TipsActivity::class.java.name, video.component!!.className)
        // A default of 0 makes a missing extra fail the check instead of passing by chance.
        assertEquals(312, video.getIntExtra("TIP_ID_EXTRA", 0))
    }
}

package com.alralia.alralia.modules.favoriteslist

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.AppTest
import com.alralia.alralia.Application
import com.alralia.alralia.R
import com.alralia.alralia.modules.favoritesadd.activity.FavoritesAddActivity
import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource
import com.alralia.alralia.modules.favoriteslist.activity.FavoritesListActivity
import com.alralia.alralia.modules.favoriteslist.model.FavoritesItemKind
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.standins.ApiServer
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class FavoritesTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication() as Application

    private fun waitFor(done: () -> Boolean) = waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done()
    }

    private fun rowAt(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The add screen as the pronunciation screen opens it (PronunciationRouter.openFavoritesAdd). */
    private fun add(phraseId: Int, text: String): FavoritesAddActivity {
        val intent = Intent(app, FavoritesAddActivity::class.java).putExtra("PHRASE_ID_EXTRA", phraseId).putExtra("PHRASE_TEXT_EXTRA", text)
            .putExtra("PHRASE_TRANSLATION_EXTRA", "").putExtra("WORDS_ADDED_SOURCE_EXTRA", FavoritesWordsAddedSource.SPEAK_PRONUNCIATION)
            .putExtra("PACK_ID_EXTRA", 0).putExtra("EPISODE_ID_EXTRA", 0)
        return Robolectric.buildActivity(FavoritesAddActivity::class.java, intent).setup().get()
    }

    @Test
    fun withoutAPhraseTheAddScreenClosesAndAnEmptyKindSaysSo() {
        signIn()
        assertTrue(add(0, "").isFinishing)
        app.localStorage.setCurrentFavoritesItemKind(FavoritesItemKind.WORD)
        val list = Robolectric.buildActivity(FavoritesListActivity::class.java, Intent(app, FavoritesListActivity::class.java).putExtra("source", Source.WORDS)).setup().get()
        waitFor { list.findViewById<View>(R.id.loader).visibility == View.GONE }
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.noItemsMessageText).visibility)
    }
}

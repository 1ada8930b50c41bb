/*
 * Checks the language chooser from two entry points. On a first start, MainActivity sends a new
 * user to LanguagesActivity with isFirstStart; the chosen language is saved and the app restarts
 * in it. From settings, the stored language is marked and close leaves everything unchanged. open
 * waits until the adapter has rows, and rows lays the list out tall so each row is a child view
 * that can be picked by its label.
 */
package com.alralia.alralia.modules.languages

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.AppTest
import com.alralia.alralia.Application
import com.alralia.alralia.R
import com.alralia.alralia.modules.languages.activity.LanguagesActivity
import com.alralia.alralia.modules.main.activity.MainActivity
import com.alralia.standins.ApiServer
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class LanguagesTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication() as Application

    private fun open(intent: Intent): Pair<LanguagesActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(LanguagesActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.languagesRecyclerView)
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        return activity to list
    }

    private fun rows(list: RecyclerView): List<View> {
        // An exact 20000 px height gives the list room to lay out each language row, so childCount
        // covers all of them.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun label(row: View) = row.findViewById<TextView>(R.id.itemLabel).text.toString()

    @Test
    fun firstStartChoosesSpanishAndRestartsTheAppInSpanish() {
        val main = Robolectric.buildActivity(MainActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        var next: Intent? = null
        waitUntil { next = shadowOf(main).nextStartedActivity; next != null }
        assertTrue(next!!.getBooleanExtra("isFirstStart", false))
        val (languages, list) = open(next!!)
        // The current user is non-null here; its uid keys this user's state in ApiServer.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // On a first start there is no close button, so a language must be applied.
        assertEquals(View.GONE, languages.findViewById<View>(R.id.closeButton).visibility)

        rows(list).first { label(it) == "Español" }.performClick()
        languages.findViewById<View>(R.id.applyButton).performClick()
        var restart: Intent? = null
        waitUntil { restart = shadowOf(languages).nextStartedActivity; restart != null }

        assertTrue(restart!!.getBooleanExtra("OPENED_FROM_ONBOARDING_LANGUAGES_EXTRA", false))
        // The server profile stores the language as a number, 2 for the Spanish chosen here, while
        // local storage keeps the code es.
        assertEquals(2, ApiServer.state(uid)!!.getAsJsonObject("profile").get("language").asInt)
        assertEquals("es", app.localStorage.currentLanguage)
        // Only create() runs on the restarted activity, which is enough to read the locale its
        // resources use.
        val restarted = Robolectric.buildActivity(MainActivity::class.java, restart).create().get()
        assertEquals("es", restarted.resources.configuration.locales[0].language)
    }

    @Test
    fun fromSettingsTheStoredLanguageIsMarkedAndCloseSavesNothing() {
        // Signing out first gives this test its own user rather than one left by another test.
        FirebaseAuth.getInstance().signOut()
        val uid = signIn()
        app.localStorage.currentLanguage = "de"
        val (languages, list) = open(Intent(app, LanguagesActivity::class.java))

        // The device's language (en) comes first; the stored one is the chosen one.
        val rows = rows(list)
        assertEquals("English", label(rows.first()))
        val german = rows.first { label(it) == "Deutsch" }
        // Only the stored language's row shows its border; the device's language at the top has
        // none.
        assertEquals(View.VISIBLE, german.findViewById<View>(R.id.itemBorder).visibility)
        assertEquals(View.GONE, rows.first().findViewById<View>(R.id.itemBorder).visibility)
        assertEquals(View.VISIBLE, languages.findViewById<View>(R.id.closeButton).visibility)

        languages.findViewById<View>(R.id.closeButton).performClick()
        assertTrue(languages.isFinishing)
        assertNull(shadowOf(languages).nextStartedActivity)
        // A profile without a language key, or no state at all, means close sent nothing to the
        // server.
        assertFalse(ApiServer.state(uid)?.getAsJsonObject("profile")?.has("language") ?: false)
    }
}

package com.alralia.alralia

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.modules.languages.activity.LanguagesActivity
import com.alralia.alralia.modules.main.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start, as Android does it: the application from the manifest, then the launcher activity. Also the
 * README's start command: it leaves a screenshot of the first screen in target/screens/start.png.
 */
class AppStartTest : AppTest() {

    @Test
    fun appStartsFromItsLauncherToTheFirstScreen() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is AlraLiaApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()

        // A first run: the loader, then the language choice, filled from the API's languages.
        var next: Intent? = null
        waitUntil { next = shadowOf(main).nextStartedActivity; next != null }
        assertEquals(LanguagesActivity::class.java.name, next!!.component!!.className)
        val languages = Robolectric.buildActivity(LanguagesActivity::class.java, next).setup().get()
        val list = languages.findViewById<RecyclerView>(R.id.languagesRecyclerView)
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        println("first screen: " + screenshot(languages.window.decorView, "start"))
    }
}

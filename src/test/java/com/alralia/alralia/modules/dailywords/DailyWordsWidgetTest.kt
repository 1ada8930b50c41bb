package com.alralia.alralia.modules.dailywords

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.SynchronousExecutor
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.alralia.alralia.AppTest
import com.alralia.alralia.Application
import com.alralia.alralia.R
import com.alralia.alralia.modules.dailywords.widget.DailyWordsWidget
import com.alralia.alralia.modules.main.activity.MainActivity
import com.alralia.alralia.networking.NetworkApi
import com.alralia.standins.ApiServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Clock
import java.time.Duration

class DailyWordsWidgetTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication() as Application
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    /**
     * WorkManager as the manifest's startup provider makes it, but running work at once (synchronous
     * executors, an in-memory database: WorkManager's own test factory, internal in Kotlin). The host
     * names no process, so this is marked the app's main one (WorkManager runs work only there). The
     * work's constraints hold: a validated network and a battery that is not low.
     */
    @Before
    fun workRunsAtOnce() {
        ShadowApplication.setProcessName(app.packageName)
        val config = Configuration.Builder().setDefaultProcessName(app.packageName)
            .setExecutor(SynchronousExecutor()).setTaskExecutor(SynchronousExecutor()).build()
        val create = Class.forName("androidx.work.impl.WorkManagerImplExtKt")
            .getMethod("createTestWorkManager", Context::class.java, Configuration::class.java, TaskExecutor::class.java)
        WorkManagerImpl.setDelegate(create.invoke(null, app, config, WorkManagerTaskExecutor(config.taskExecutor)) as WorkManagerImpl)
        val net = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(net).setNetworkCapabilities(net.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 90)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING))
    }

    @After
    fun forgetWorkManager() {
        WorkManagerImpl.setDelegate(null)
        ApiServer.setClock(Clock.systemUTC())
    }

    private fun text(widget: Int, id: Int) = widgets.getViewFor(widget).findViewById<TextView>(id).text.toString()

    private fun apiWord() = runBlocking { NetworkApi.service.getDailyWordsWidgetData() }

    private fun updateWork() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("DailyWordsWidgetUpdateWork").get().single()

    @Test
    fun theWorkerFillsTheWidgetWithTheDaysWordAndTheMainScreenRefreshesIt() {
        signIn()
        // Placing the widget enqueues the periodic update; it runs with the network up and the battery full.
        val widget = widgets.createWidget(DailyWordsWidget::class.java, R.layout.daily_words_widget)
        val today = apiWord()
        waitFor { text(widget, R.id.wordTextView) == today.word.word }
        assertEquals(today.word.translation, text(widget, R.id.translationTextView))
        assertEquals("0", text(widget, R.id.streakButtonText))
        // One period ran: the work waits for the next, 15 minutes on.
        val work = updateWork()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertTrue(work.nextScheduleTimeMillis > System.currentTimeMillis() + 14 * 60_000)

        // The next day the main screen's resume asks for the new word.
        ApiServer.setClock(Clock.offset(Clock.systemUTC(), Duration.ofDays(1)))
        val tomorrow = apiWord()
        assertNotEquals(today.word.word, tomorrow.word.word)
        app.localStorage.setOnboardingIsNeeded(false)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { text(widget, R.id.wordTextView) == tomorrow.word.word }
        assertEquals(tomorrow.word.translation, text(widget, R.id.translationTextView))
    }

    @Test
    fun skippingGivesAnotherWordEnglishShowsTheDescriptionAndRemovingTheWidgetStopsTheWork() {
        val uid = signIn()
        app.localStorage.setCurrentLanguage("en")
        val widget = widgets.createWidget(DailyWordsWidget::class.java, R.layout.daily_words_widget)
        val first = apiWord().word
        waitFor { text(widget, R.id.wordTextView) == first.word }
        assertEquals(first.description!!.joinToString("\n"), text(widget, R.id.translationTextView))

        // Skip: the server keeps the word as skipped and the widget shows another.
        widgets.getViewFor(widget).findViewById<View>(R.id.skipButton).performClick()
        waitFor { text(widget, R.id.wordTextView) != first.word }
        assertEquals("SKIPPED", ApiServer.state(uid)!!.getAsJsonObject("words").getAsJsonObject(first.id.toString()).get("state").asString)
        assertEquals(apiWord().word.word, text(widget, R.id.wordTextView))

        // The last widget removed: its update work is cancelled.
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(ComponentName(app, DailyWordsWidget::class.java)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(WorkInfo.State.CANCELLED, updateWork().state)
    }
}

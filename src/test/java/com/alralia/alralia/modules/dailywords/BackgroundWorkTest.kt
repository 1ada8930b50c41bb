/*
 * Drives the app's background paths under Robolectric: the boot receiver's alarms and the
 * notification one of them posts, the session length saved at stop and uploaded at the next start,
 * the push token registration and the connection-lost banner, and file upload and download.
 * Results are read from shadowed system services and from ApiServer's per-user JSON state, not
 * from the app's own classes. Three of the four tests sign in first and use the returned uid to
 * look up that state. Broadcasts and banners go through the main looper, so it is idled before
 * asserting, while work that finishes later is awaited with waitFor.
 */
package com.alralia.alralia.modules.dailywords

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alralia.alralia.AppTest
import com.alralia.alralia.Application
import com.alralia.alralia.R
import com.alralia.alralia.networking.FileDownloader
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.networking.UploadService
import com.alralia.alralia.receivers.BootCompletedReceiver
import com.alralia.alralia.services.localstorage.model.DailyNotificationTime
import com.alralia.standins.ApiServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Calendar

class BackgroundWorkTest : AppTest() {

    /**
     * A getter, so each access reads the application Robolectric currently holds rather than one
     * captured when the test object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication() as Application

    /**
     * All notifications posted so far through the shadowed NotificationManager; the alarm test
     * expects exactly one after firing the reminder.
     */
    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun aRebootSchedulesTheRemindersAtTheSettingsTimeAndTheAlarmPostsTheApisContent() {
        signIn()
        app.localStorage.setDailyNotificationTime(DailyNotificationTime(19, 30))
        // Another action does nothing; the boot schedules the three alarms.
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // The receiver is called directly with an action other than boot completed, which must
        // schedule nothing; checking the count of 0 first makes the later count of 3 come from the
        // boot alone.
        BootCompletedReceiver().onReceive(app, Intent(Intent.ACTION_BATTERY_LOW))
        assertEquals(0, alarms.scheduledAlarms.size)
        // The explicit component delivers the broadcast to the receiver; delivery is queued on the
        // main looper, hence the idle before counting alarms.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(ComponentName(app, BootCompletedReceiver::class.java)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, alarms.scheduledAlarms.size)
        // Of the three alarms, the practice reminder is the one whose PendingIntent carries
        // alarm_type 100; single fails if none or more than one match.
        val practice = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.getIntExtra("alarm_type", 0) == 100 }
        // Read in the default time zone, so the hour and minute must equal the 19 and 30 stored
        // above, repeating every INTERVAL_DAY.
        val at = Calendar.getInstance().apply { timeInMillis = practice.triggerAtMs }
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY))
        assertEquals(30, at.get(Calendar.MINUTE))
        assertEquals(AlarmManager.INTERVAL_DAY, practice.intervalMs)

        // A day and a half without the app: the alarm posts the episode reminder from the API's info.
        app.localStorage.lastActivityDayMillis = System.currentTimeMillis() - 36 * 3600 * 1000L
        // Sends the alarm's PendingIntent directly instead of advancing the clock; the
        // notification may appear after send returns, hence waitFor.
        practice.operation!!.send()
        waitFor { notifications().isNotEmpty() }
        val posted = notifications().single()
        assertEquals("Time for an episode", posted.extras.getString("android.title"))
        assertEquals("Continue with Daily practice today", posted.extras.getString("android.text"))
        // The tap intent carries the shown text under notification_text, so the screen it opens
        // receives the same string.
        assertEquals("Continue with Daily practice today", shadowOf(posted.contentIntent).savedIntent.getStringExtra("notification_text"))

        // A time already past today (a minute ago) rings first tomorrow, not at once; so do the fixed hours.
        val minuteAgo = Calendar.getInstance().apply { add(Calendar.MINUTE, -1) }
        // One minute before now, e.g. 14:04 when it is 14:05; today's 14:04 has passed, so the
        // next trigger must fall tomorrow.
        app.localStorage.setDailyNotificationTime(DailyNotificationTime(minuteAgo.get(Calendar.HOUR_OF_DAY), minuteAgo.get(Calendar.MINUTE)))
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(ComponentName(app, BootCompletedReceiver::class.java)))
        shadowOf(Looper.getMainLooper()).idle()
        val now = System.currentTimeMillis()
        // Every alarm, the fixed-hour ones included, must trigger no earlier than now and within
        // 24 hours; a past time kept for today would fall below now.
        assertTrue(alarms.scheduledAlarms.all { it.triggerAtMs in now..now + AlarmManager.INTERVAL_DAY })
    }

    @Test
    fun theSessionsLengthIsKeptInTheBackgroundAndUploadedAtTheNextStart() {
        val uid = signIn()
        // Set up before the start time is rewritten, so the stop below closes a session that began
        // 360 seconds ago.
        val first = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        // The session began six minutes ago.
        app.localStorage.userSessionStartTime = System.currentTimeMillis() / 1000 - 360
        first.pause().stop()
        // Stop stores now minus the start time in seconds; the range allows up to two seconds to
        // pass during the test.
        assertTrue(app.localStorage.userSessionDuration in 360..362)
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        // The upload is done when the stored duration is back to 0 and the server's per-day totals
        // sum to at least the 360 seconds recorded.
        waitFor { app.localStorage.userSessionDuration == 0 && ApiServer.state(uid)?.getAsJsonObject("days")?.entrySet()?.sumOf { it.value.asInt } ?: 0 >= 360 }
    }

    @Test
    fun thePushTokenIsRegisteredAndALostConnectionShowsTheBannerOverTheResumedScreen() {
        val uid = signIn()
        // Runs the app's startup again, which registers the push token with the API; exactly one
        // token must result.
        app.onCreate()
        waitFor { ApiServer.state(uid)?.getAsJsonArray("push_tokens")?.size() == 1 }
        // The token comes from ApiServer and carries the standin-fcm- prefix.
        assertTrue(ApiServer.state(uid)!!.getAsJsonArray("push_tokens")[0].asJsonObject.get("token").asString.startsWith("standin-fcm-"))

        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Calls the hook NetworkApi invokes on a connection error; the !! requires that the app
        // has set it by now.
        NetworkApi.onConnectionError!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
        // The banner is a PopupWindow, found through the application shadow rather than through
        // the activity's views.
        val banner = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertNotNull(banner)
        assertEquals(screen.getString(R.string.connection_lost_title), banner.contentView.findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun uploadsGoToTheStorageStandInAndDownloadsComeFromItAndTheApi() = runBlocking {
        // A four-byte temp file, so the round trip can be compared byte for byte.
        val source = File.createTempFile("record", ".wav").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // The upload returns the stored file's URL, or null when nothing is uploaded, as the
        // missing file below shows.
        val url = UploadService.uploadFile(source.path, "records/test/${source.name}")!!
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), FileDownloader.recoverFileFromUrl(url))
        // A missing file uploads nothing.
        assertNull(UploadService.uploadFile("/nonexistent/none.wav", "records/none.wav"))
        // Audio served at the URL from the alralia.api.url system property; a WAV file starts with
        // the four ASCII bytes RIFF.
        val audio = FileDownloader.recoverFileFromUrl(System.getProperty("alralia.api.url") + "media/audio/ph-411.wav?s=1")
        assertEquals("RIFF", String(audio, 0, 4))
    }
}

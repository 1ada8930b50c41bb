package com.alralia.alralia.modules.tips

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.tips.activity.TipsActivity
import com.alralia.alralia.modules.tips.model.TipsSource
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.localstorage.LocalStorage
import com.alralia.standins.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class TipsTest : AppTest() {

    /** A user of its own: the sign-in stand-in keeps the last user across tests. */

    @Test
    fun episodeTipsPlayWithSpeedSettingsIssueReportAndProgressSent() {
        val uid = signIn()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // As the episode's info screen opens it.
        val intent = Intent(app, TipsActivity::class.java).putExtra("EPISODE_ID_EXTRA", 11)
            .putExtra("ACTIVITY_SOURCE_EXTRA", Source.EPISODE_INFO).putExtra("TIPS_SOURCE_EXTRA", TipsSource.EPISODE_TIPS)
        val activity = Robolectric.buildActivity(TipsActivity::class.java, intent).setup().get()
        val title = activity.findViewById<TextView>(R.id.titleLabel)
        waitUntil { title.text.toString() == "Polite requests with can" }
        // The tip's start is sent.
        waitUntil { ApiServer.state(uid)!!.getAsJsonObject("tips")?.has("201") == true }
        assertFalse(ApiServer.state(uid)!!.getAsJsonObject("tips")["201"].asBoolean)
        // Speed: normal, slower, faster.
        val speed = activity.findViewById<TextView>(R.id.speed)
        speed.performClick()
        assertEquals(activity.getString(R.string.playback_speed_0_75x), speed.text.toString())
        speed.performClick()
        assertEquals(activity.getString(R.string.playback_speed_1_25x), speed.text.toString())
        // Settings: translations off is kept; an issue can be reported from there.
        activity.findViewById<android.view.View>(R.id.settingButton).performClick()
        val menu = ShadowDialog.getLatestDialog()
        menu.findViewById<SwitchCompat>(R.id.switchTranslations).isChecked = false
        assertFalse(LocalStorage.createInstance(app).translationsEnabled())
        menu.findViewById<android.view.View>(R.id.issueContainer).performClick()
        waitUntil { activity.supportFragmentManager.findFragmentByTag("FeedbackFragment") != null }
        activity.findViewById<android.view.View>(R.id.closeButton).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}

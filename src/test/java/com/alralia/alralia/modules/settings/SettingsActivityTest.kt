package com.alralia.alralia.modules.settings

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.AppTest
import com.alralia.alralia.Application
import com.alralia.alralia.R
import com.alralia.alralia.modules.cancelsubscription.activity.CancelSubscriptionActivity
import com.alralia.alralia.modules.englishlevel.activity.EnglishLevelActivity
import com.alralia.alralia.modules.faqlist.activity.FaqListActivity
import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.modules.giftactivation.activity.GiftActivationActivity
import com.alralia.alralia.modules.giftpurchase.activity.GiftPurchaseActivity
import com.alralia.alralia.modules.giftpurchase.networking.GiftPurchaseNetworking
import com.alralia.alralia.modules.giftpurchaselist.activity.GiftPurchaseListActivity
import com.alralia.alralia.modules.languages.activity.LanguagesActivity
import com.alralia.alralia.modules.settings.activity.SettingsActivity
import com.alralia.alralia.modules.settings.model.SettingsMenuType
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.networking.model.gift.GiftCodeGenerationParams
import com.alralia.alralia.receivers.BootCompletedReceiver
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.standins.ApiServer
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SettingsActivityTest : AppTest() {

    /** Opens Settings as MyProgressRouter.openSettings does, and waits for the menu. */
    private fun openSettings(): SettingsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingsActivity::class.java)
            .putExtra("MENU_TYPE_EXTRA", SettingsMenuType.LOLA_SPEAK)
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        waitUntil { (list(activity).adapter?.itemCount ?: 0) > 0 }
        return activity
    }

    /** The menu, laid out tall enough to hold every row. */
    private fun list(activity: SettingsActivity): RecyclerView = activity.findViewById<RecyclerView>(R.id.settingRecyclerView).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
    }

    /** The row showing [text], or null. */
    private fun row(activity: SettingsActivity, text: String): View? {
        val list = list(activity)
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { child ->
            ArrayList<View>().also { child.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()
        }
    }

    /**
     * Fails on `!!` when no row shows the string; rows that open a dialog start nothing, so the
     * result is then null.
     */
    private fun click(activity: SettingsActivity, textRes: Int): Intent? {
        row(activity, activity.getString(textRes))!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun settingsShowsTheMenuAndOpensEachOfItsScreens() {
        signIn()
        val settings = openSettings()

        // Unpaid and signed in anonymously: the 12 rows, gift activation instead of giving, no cancel/delete.
        assertEquals(12, list(settings).adapter!!.itemCount)
        assertEquals(View.GONE, settings.findViewById<View>(R.id.loaderProfile).visibility)
        assertNull(row(settings, settings.getString(R.string.screen_settings_cancel_subscription)))
        assertEquals(FaqListActivity::class.java.name, click(settings, R.string.screen_faq_title)!!.component!!.className)
        assertEquals(LanguagesActivity::class.java.name, click(settings, R.string.screen_settings_change_language_title)!!.component!!.className)
        assertEquals(GiftActivationActivity::class.java.name, click(settings, R.string.screen_settings_gift_activation)!!.component!!.className)
        // Terms opens a VIEW intent rather than a screen of the app.
        assertEquals(Intent.ACTION_VIEW, click(settings, R.string.screen_settings_terms)!!.action)
        // Invite wraps the share intent in a chooser; the text sent is read from the wrapped
        // intent's extra.
        val share = click(settings, R.string.screen_practice_my_records_settings_invite)!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals("https://invite.example/friend", share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // Rows that show a modal start no activity, so the result is checked through the fragment
        // tag instead.
        click(settings, R.string.screen_settings_add_widget)
        assertNotNull(settings.supportFragmentManager.findFragmentByTag("DailyWordsWidgetModal"))
        click(settings, R.string.screen_practice_my_records_settings_help)
        assertNotNull(settings.supportFragmentManager.findFragmentByTag("FeedbackFragment"))
    }

    @Test
    fun englishLevelGoesOutWithTheCurrentLevelAndComesBackChosen() {
        signIn()
        val settings = openSettings()
        // The first intent is kept, so the results below can be delivered as if they answered it.
        val first = click(settings, R.string.screen_settings_change_difficulty)!!
        assertEquals(EnglishLevelActivity::class.java.name, first.component!!.className)
        // No level saved on the server: the default.
        assertEquals(EnglishLevel.INTERMEDIATE, first.getSerializableExtra("CURRENT_ENGLISH_LEVEL_EXTRA"))

        // An OK result with ADVANCED updates the level the next launch sends.
        shadowOf(settings).receiveResult(first, Activity.RESULT_OK,
            Intent().putExtra("SELECTED_ENGLISH_LEVEL_EXTRA", EnglishLevel.ADVANCED))
        assertEquals(EnglishLevel.ADVANCED, click(settings, R.string.screen_settings_change_difficulty)!!.getSerializableExtra("CURRENT_ENGLISH_LEVEL_EXTRA"))
        // A result that is not OK changes nothing.
        shadowOf(settings).receiveResult(first, Activity.RESULT_CANCELED,
            Intent().putExtra("SELECTED_ENGLISH_LEVEL_EXTRA", EnglishLevel.BEGINNER))
        assertEquals(EnglishLevel.ADVANCED, click(settings, R.string.screen_settings_change_difficulty)!!.getSerializableExtra("CURRENT_ENGLISH_LEVEL_EXTRA"))
    }

    @Test
    fun emailSignInSendsALinkOnlyForAValidAddress() {
        signIn()
        val settings = openSettings()
        // The sign-in row is child 0 of the laid-out menu.
        val authRow = list(settings).getChildAt(0)
        val field = authRow.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.textEdit).editText!!
        val submit = authRow.findViewById<Button>(R.id.continueButton)

        // An empty address and one without an at sign are both rejected without showing the
        // confirmation dialog.
        for (bad in listOf("", "ann.example.com")) {
            field.setText(bad)
            submit.performClick()
            waitUntil { true }
            assertNull(ShadowDialog.getLatestDialog())
        }
        field.setText("ann@example.com")
        submit.performClick()
        // A valid address shows the dialog, records a sign-in link for it in the auth shadow and
        // keeps the address in local storage.
        waitUntil { ShadowDialog.getLatestDialog() != null }
        assertNotNull(FirebaseAuth.testLastSignInLink("ann@example.com"))
        assertEquals("ann@example.com", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.emailLabel).text.toString())
        assertEquals("ann@example.com", (settings.application as Application).localStorage.getEmailLinkAuthorization())
    }

    @Test
    fun notificationsOnAndOffAreSavedOnTheServerAndTheRebootReceiverFollows() {
        val uid = signIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val settings = openSettings()
        // Re-read on each call, because `list` lays the menu out again and row 1's views may be
        // rebound.
        val toggle = { list(settings).getChildAt(1).findViewById<SwitchCompat>(R.id.notificationSwitch) }
        val saved = { ApiServer.state(uid)?.getAsJsonObject("profile")?.get("notification_enabled")?.asBoolean }
        val storage = (settings.application as Application).localStorage
        // Whether a reboot reschedules the reminders: the receiver's state as set, else as the manifest declares it.
        val boot = ComponentName(settings, BootCompletedReceiver::class.java)
        // A DEFAULT setting means nothing was set at runtime, so the manifest's enabled flag
        // decides. MATCH_DISABLED_COMPONENTS lets the lookup find the receiver even when it is
        // declared disabled.
        val rebootReschedules = { when (settings.packageManager.getComponentEnabledSetting(boot)) {
            PackageManager.COMPONENT_ENABLED_STATE_DEFAULT -> settings.packageManager.getReceiverInfo(boot, PackageManager.MATCH_DISABLED_COMPONENTS).enabled
            else -> settings.packageManager.getComponentEnabledSetting(boot) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED } }
        assertFalse(rebootReschedules())

        // Two rounds flip the switch from its current state and back. Each round needs the server,
        // local storage, the switch and the receiver to agree with the wanted value.
        for (round in 1..2) {
            val wanted = !toggle().isChecked
            toggle().performClick()
            waitUntil { saved() == wanted }
            assertEquals(wanted, storage.getNotificationIsEnabled())
            assertEquals(wanted, toggle().isChecked)
            assertEquals(wanted, rebootReschedules())
        }
    }

    @Test
    fun subscriberSeesGivingGiftsTheirPurchasedGiftsAndCancelling() {
        val uid = signIn()
        // The subscription is set and a gift code is generated before the screen opens, so the
        // menu loads with both.
        ApiServer.setSubscribed(uid, true)
        runBlocking { GiftPurchaseNetworking(NetworkApi.service).generateGiftCode("GPA.test-1", GiftCodeGenerationParams(12, null)) }
        val settings = openSettings()

        // Fourteen rows against the unpaid user's twelve; gift activation gives way to giving a
        // gift.
        assertEquals(14, list(settings).adapter!!.itemCount)
        assertNull(row(settings, settings.getString(R.string.screen_settings_gift_activation)))
        val gift = click(settings, R.string.screen_settings_give_a_gift)!!
        assertEquals(GiftPurchaseActivity::class.java.name, gift.component!!.className)
        assertEquals(Source.SETTINGS, gift.getSerializableExtra("ACTIVITY_SOURCE_EXTRA"))
        assertEquals(GiftPurchaseListActivity::class.java.name, click(settings, R.string.screen_settings_purchased_gifts)!!.component!!.className)
        assertEquals(CancelSubscriptionActivity::class.java.name, click(settings, R.string.screen_settings_cancel_subscription)!!.component!!.className)
    }

    @Test
    fun logOutAndDeleteAccountStartTheAppAgain() {
        val uid = signIn()
        val settings = openSettings()
        val storage = (settings.application as Application).localStorage
        // A language is set first so the log-out check can show it cleared.
        storage.setCurrentLanguage("es")
        list(settings).getChildAt(0).findViewById<Button>(R.id.logoutButton).performClick()
        var next: Intent? = null
        // nextStartedActivity pops the intent, so it is kept in `next` the moment it appears.
        waitUntil { next = shadowOf(settings).nextStartedActivity; next != null }
        assertEquals(Intent.ACTION_MAIN, next!!.action)
        assertEquals("", storage.getCurrentLanguage())
        assertTrue(settings.isFinishing)

        // Delete: confirm stays off until "delete account" is typed (case and outer spaces ignored).
        val second = openSettings()
        assertNotNull(ApiServer.state(FirebaseAuth.getInstance().currentUser!!.uid))
        // Called directly, without finding the delete row in the menu.
        second.onDeleteAccountButtonClicked()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val field = dialog.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.deleteAccountTextInputLayout)!!.editText as EditText
        // Without the space the text does not match, so confirm stays disabled; mixed case with
        // outer spaces passes.
        field.setText("deleteaccount")
        assertFalse(confirm.isEnabled)
        field.setText("  Delete Account ")
        assertTrue(confirm.isEnabled)
        // The uid is read before confirming, since deletion changes the signed-in user.
        val deleted = FirebaseAuth.getInstance().currentUser!!.uid
        confirm.performClick()
        waitUntil { shadowOf(second).nextStartedActivity != null }
        assertNull(ApiServer.state(deleted))
        assertTrue(uid.isNotEmpty())
    }
}

/*
 * Starts MainActivity from the launch intent under different server and account states. For each,
 * it checks what the screen shows and which screen it starts next: the paywall or its badge, the
 * gift badge, onboarding, the winback offer, update dialogs, and sign-in by email link. start sets
 * the onboarding flag in local storage before building, loaded waits for the main loader to hide,
 * and started waits for and pops the next started intent. Server state is prepared through
 * ApiServer or the app's own network service before each launch, so the main screen reads it while
 * loading.
 */
package com.alralia.alralia.modules.main

import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import com.alralia.alralia.AppTest
import com.alralia.alralia.Application
import com.alralia.alralia.R
import com.alralia.alralia.modules.giftpurchase.activity.GiftPurchaseActivity
import com.alralia.alralia.modules.main.activity.MainActivity
import com.alralia.alralia.modules.onboarding.activity.OnboardingActivity
import com.alralia.alralia.modules.paywall.activity.PaywallActivity
import com.alralia.alralia.modules.winbackoffer.activity.WinbackOfferActivity
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.networking.model.cancelsubscription.CancelSubscriptionFeedbackData
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.standins.ApiServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.ActionCodeSettings
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MainTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication() as Application

    private fun launchIntent() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    private fun start(intent: Intent = launchIntent(), onboardingNeeded: Boolean = false): ActivityController<MainActivity> {
        app.localStorage.setOnboardingIsNeeded(onboardingNeeded)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /** The main screen's own loader (the tabs have loaders of their own). */
    private fun loader(main: MainActivity) = main.findViewById<View>(R.id.loaderTitle).parent as View

    /**
     * Waits until the loader title's parent, the loader container, is GONE.
     */
    private fun loaded(main: MainActivity) = waitFor { loader(main).visibility == View.GONE }

    /**
     * A single ACTION_UP at (1, 1) is dispatched to the menu item's view to select the tab through
     * touch handling.
     */
    private fun tapTab(main: MainActivity, id: Int) =
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).findViewById<View>(id)
            .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))

    private fun started(main: MainActivity): Intent {
        var next: Intent? = null
        waitFor { next = shadowOf(main).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun returningUserSignsInSeesTheFourTabsAndThePaywall() {
        // Signing out leaves MainActivity to create the user itself, which is then checked to be
        // anonymous.
        FirebaseAuth.getInstance().signOut()
        storeShowsProducts()
        app.localStorage.setOnboardingIsNeeded(false)
        // The title as the screen is made (the start's work may end it soon after).
        val controller = Robolectric.buildActivity(MainActivity::class.java, launchIntent()).create()
        assertEquals("Welcome back!", controller.get().findViewById<TextView>(R.id.loaderTitle).text.toString())
        val main = controller.start().postCreate(null).resume().visible().get()
        loaded(main)

        val user = FirebaseAuth.getInstance().currentUser!!
        assertTrue(user.isAnonymous)
        val state = ApiServer.state(user.uid)!!
        // The launch has stored the profile's secs_from_gmt and a words_batch on the server for
        // the new anonymous user.
        assertTrue(state.getAsJsonObject("profile").has("secs_from_gmt"))
        assertTrue(state.has("words_batch"))
        val container = main.findViewById<ViewPager2>(R.id.container)
        // Four pages: nav_speak goes to page 1 and nav_watch to page 3.
        assertEquals(4, container.adapter!!.itemCount)
        // A new user who has not paid: the free-trial paywall at the start, and its badge.
        val paywall = shadowOf(main).nextStartedActivity
        assertEquals(PaywallActivity::class.java.name, paywall.component!!.className)
        // START_APP records where the paywall was opened from; the badge click below opens it with
        // PAYWALL_BADGE.
        assertEquals(Source.START_APP, paywall.getSerializableExtra("ACTIVITY_SOURCE_EXTRA"))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.paywallBadge).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.giftBadge).visibility)

        tapTab(main, R.id.nav_speak)
        waitFor { container.currentItem == 1 }
        tapTab(main, R.id.nav_watch)
        waitFor { container.currentItem == 3 }
        assertEquals(R.id.nav_watch, main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId)
        main.findViewById<View>(R.id.paywallBadge).performClick()
        assertEquals(Source.PAYWALL_BADGE, started(main).getSerializableExtra("ACTIVITY_SOURCE_EXTRA"))
    }

    @Test
    fun afterTheLanguageTheTabsWaitUnderTheOnboarding() {
        signIn()
        val main = start(launchIntent().putExtra("OPENED_FROM_ONBOARDING_LANGUAGES_EXTRA", true), true).get()
        // With onboarding needed and the extra from the language screen, the loader shows progress
        // but no title, and the tabs are still built behind the onboarding.
        assertEquals("", main.findViewById<TextView>(R.id.loaderTitle).text.toString())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.loaderProgress).visibility)
        assertEquals(OnboardingActivity::class.java.name, started(main).component!!.className)
        assertEquals(4, main.findViewById<ViewPager2>(R.id.container).adapter!!.itemCount)
    }

    @Test
    fun anEmailLinkCompletesTheSignInAndAWrongOneKeepsTheGuest() {
        signIn()
        val controller = start()
        val main = controller.get()
        loaded(main)
        // nanoTime makes the address different on each run.
        val email = "reader${System.nanoTime()}@mail.example"
        // The address is stored as the pending email-link sign-in before any link arrives.
        app.localStorage.emailLinkAuthorization = email

        // A link with a wrong oobCode leaves the anonymous user in place and shows no toast.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/NLtk?mode=signIn&oobCode=wrong")))
        waitFor { main.findViewById<ViewPager2>(R.id.container).adapter != null }
        assertTrue(FirebaseAuth.getInstance().currentUser!!.isAnonymous)
        assertNull(ShadowToast.getTextOfLatestToast())

        // A sign-in link is sent for the stored address, and its text is fetched with
        // testLastSignInLink and delivered as a new VIEW intent.
        FirebaseAuth.getInstance().sendSignInLinkToEmail(email,
            ActionCodeSettings.newBuilder().setUrl("https://links.example/NLtk").build())
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(FirebaseAuth.testLastSignInLink(email))))
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // Success shows the screen_setting_auth_success toast, and the user now has the email and
        // is no longer anonymous.
        assertEquals(app.getString(R.string.screen_setting_auth_success), ShadowToast.getTextOfLatestToast())
        assertEquals(email, FirebaseAuth.getInstance().currentUser!!.email)
        assertFalse(FirebaseAuth.getInstance().currentUser!!.isAnonymous)
    }

    @Test
    fun remoteConfigVersionsAskForAForcedOrASoftUpdate() {
        signIn()
        try {
            // A minimal_version of 99.0.0 brings up a dialog that cannot be cancelled; its
            // positive button opens a play.google.com link and the loader stays up.
            FirebaseRemoteConfig.testSetValue("minimal_version", "99.0.0")
            val forced = start().get()
            waitFor { ShadowDialog.getLatestDialog() != null }
            val alert = ShadowDialog.getLatestDialog() as AlertDialog
            assertFalse(shadowOf(alert).isCancelable)
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            assertEquals("play.google.com", started(forced).data!!.host)
            assertEquals(View.VISIBLE, loader(forced).visibility)

            // With minimal_version cleared and newest_version set instead, a second dialog
            // appears; its negative button lets the main screen finish loading.
            FirebaseRemoteConfig.testSetValue("minimal_version", null)
            FirebaseRemoteConfig.testSetValue("newest_version", "99.0.0")
            val soft = start().get()
            // Compared by identity so the wait ends on a new dialog, not on the forced one still
            // recorded as latest.
            waitFor { ShadowDialog.getLatestDialog() !== alert }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            loaded(soft)
        } finally {
            FirebaseRemoteConfig.testSetValue("minimal_version", null)
            FirebaseRemoteConfig.testSetValue("newest_version", null)
        }
    }

    @Test
    fun aPayingUserGetsTheGiftBadge() {
        // The new user is marked as subscribed on the server before launch.
        ApiServer.setSubscribed(signIn(), true)
        val paid = start().get()
        loaded(paid)
        assertEquals(View.GONE, paid.findViewById<View>(R.id.paywallBadge).visibility)
        val gift = paid.findViewById<View>(R.id.giftBadge)
        assertEquals(View.VISIBLE, gift.visibility)
        // The click hides the badge and starts GiftPurchaseActivity with GIFT_BADGE as the source.
        gift.performClick()
        assertEquals(View.GONE, gift.visibility)
        val purchase = started(paid)
        assertEquals(GiftPurchaseActivity::class.java.name, purchase.component!!.className)
        assertEquals(Source.GIFT_BADGE, purchase.getSerializableExtra("ACTIVITY_SOURCE_EXTRA"))
    }

    @Test
    fun aUserWhoCancelledIsOfferedTheWinback() {
        FirebaseAuth.getInstance().signOut()
        signIn()
        // Cancellation feedback with the reason price is sent before launch; the launch then
        // starts WinbackOfferActivity as the first offer.
        runBlocking {
            NetworkApi.service.sendSubscriptionCancellationFeedback(
                CancelSubscriptionFeedbackData(listOf("price"), "", "14", "10.5.0", "robolectric", "settings"))
        }
        val cancelling = start().get()
        loaded(cancelling)
        val winback = started(cancelling)
        assertEquals(WinbackOfferActivity::class.java.name, winback.component!!.className)
        assertTrue(winback.getBooleanExtra("IS_FIRST_OFFER_EXTRA", false))
    }
}

/*
 * Exercises the win-back offer screen against store offerings that the test sets itself, with the
 * paywall info fetched from them. The screen opens either as a first offer (start page, feedback
 * reasons, then the subscription page) or as a repeat offer (subscription page only).
 * Choreographer frames are paused around each test so the endlessly scrolling discount strip lets
 * idling end, and frame moves the clock 16 ms whenever layout or countdown ticks must happen.
 * Feedback and offer timing are read back from ApiServer's state for the signed-in uid, and the
 * store's purchase answers unpaid.
 */
package com.alralia.alralia.modules.winbackoffer

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.winbackoffer.activity.WinbackOfferActivity
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.paywall.PaywallService
import com.alralia.standins.ApiServer
import com.google.firebase.auth.FirebaseAuth
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PackageType
import com.revenuecat.purchases.PresentedOfferingContext
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.StoreProduct
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** The win-back offer: reasons and feedback, the discounted price, purchase (the store stays unpaid), close. */
class WinbackOfferTest : AppTest() {

    /** The discount strip scrolls forever; frames run only when a test moves the clock, so idling ends. */
    @Before
    fun framesWaitForTheClock() = ShadowChoreographer.setPaused(true)

    /**
     * Frames are unpaused after each test, so the paused choreographer is not left in place for
     * what runs next.
     */
    @After
    fun framesRunAgain() = ShadowChoreographer.setPaused(false)

    /**
     * The package id joins the offering id and the package type with a dash, and the product id
     * joins them with a dot. The price is in micro-units, so 14_990_000 is 14.99 USD.
     */
    private fun pkg(offering: String, type: PackageType, micros: Long) =
        Package("$offering-$type", type, StoreProduct("$offering.$type", Price("", micros, "USD"), null), PresentedOfferingContext(offering))

    /** The store's products (a test's own call), fetched into the paywall info as the main screen does. */
    private fun storeOffers() {
        // Several offerings with monthly, three-month and annual packages, plus winback_offer with
        // a single three-month package at 14.99, which is the price the offer screen must show.
        val packages = listOf(
            pkg("android-20-dec-2023", PackageType.MONTHLY, 9_990_000),
            pkg("android-20-dec-2023", PackageType.THREE_MONTH, 24_990_000),
            pkg("android-20-dec-2023", PackageType.ANNUAL, 59_990_000),
            pkg("android-25-dec-2023-special", PackageType.ANNUAL, 35_990_000),
            pkg("android-28-mar-2024-best", PackageType.ANNUAL, 29_990_000),
            pkg("winback_offer", PackageType.THREE_MONTH, 14_990_000),
        )
        // Packages are grouped by their offering id into one Offering per id, keyed by that id,
        // and handed to Purchases.testSetOfferings.
        Purchases.testSetOfferings(Offerings(packages.groupBy { it.presentedOfferingContext.offeringIdentifier }
            .mapValues { Offering(it.key, it.value) }))
        // The paywall info is fetched only after the offerings are set, so it is built from them.
        runBlocking { PaywallService(NetworkApi.service).fetchCurrentPaywallInfo() }
    }

    /** As MainRouter.openWinbackOffer (first offer) or WatchListRouter.openWinbackOffer (repeat) does. */
    private fun open(isFirstOffer: Boolean, source: Source = Source.WATCH): WinbackOfferActivity =
        Robolectric.buildActivity(WinbackOfferActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), WinbackOfferActivity::class.java)
                .putExtra("ACTIVITY_SOURCE_EXTRA", source).putExtra("IS_FIRST_OFFER_EXTRA", isFirstOffer)).setup().get()

    /** Runs one frame (layout, animation step): the clock moves on by 16 ms. */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))

    /**
     * The lookup is scoped to the subscription page because the start and feedback pages reuse ids
     * such as nextButton.
     */
    private fun text(screen: WinbackOfferActivity, id: Int) =
        screen.findViewById<View>(R.id.winBackSubscriptionScreen).findViewById<TextView>(id).text.toString()

    @Test
    fun aFirstOfferAsksWhyThenOffersTheDiscountWhichStaysUnpaid() {
        val uid = signIn()
        storeOffers()
        val screen = open(isFirstOffer = true)
        val pager = screen.findViewById<ViewPager>(R.id.viewPager)
        val feedback = screen.findViewById<View>(R.id.winBackFeedbackScreen)
        // A first offer opens on page 0, the start page.
        assertEquals(0, pager.currentItem)
        assertTrue(text(screen, R.id.fullPriceView), text(screen, R.id.fullPriceView).contains("\$14.99"))
        // 14.99 for three months, or 13 weeks, comes to 14.99 / 13 ≈ 1.153, which is shown as
        // $1.15 a week.
        assertTrue(text(screen, R.id.pricePerWeekView), text(screen, R.id.pricePerWeekView).contains("\$1.15"))

        screen.findViewById<View>(R.id.winBackStartScreen).findViewById<View>(R.id.nextButton).performClick()
        assertEquals(1, pager.currentItem)
        val reasons = feedback.findViewById<RecyclerView>(R.id.reasonsRecyclerView)
        // The five reasons load into the list asynchronously.
        waitUntil { reasons.adapter!!.itemCount == 5 }
        val next = feedback.findViewById<Button>(R.id.nextButton)
        // Nothing given, or blank text, is no answer; a reason is.
        assertFalse(next.isEnabled)
        feedback.findViewById<EditText>(R.id.reasonTextInput).setText("   ")
        assertFalse(next.isEnabled)
        // The list is measured and laid out so the reason rows exist as children; child 2 is the
        // third reason.
        reasons.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        reasons.layout(0, 0, 1080, 4000)
        reasons.getChildAt(2).performClick() // TOO_EXPENSIVE
        assertTrue(next.isEnabled)

        // Next sends the feedback and moves the pager to page 2, the subscription page.
        next.performClick()
        assertEquals(2, pager.currentItem)
        // Both the offer's end time and the single feedback entry must be stored before the sent
        // body is read.
        waitUntil { ApiServer.state(uid)?.has("winback_until") == true && ApiServer.state(uid)?.getAsJsonArray("feedback")?.size() == 1 }
        val sent = ApiServer.state(uid)!!.getAsJsonArray("feedback")[0].asJsonObject.getAsJsonObject("body")
        assertEquals("[\"TOO_EXPENSIVE\"]", sent.get("reasons").toString())
        // The reasons are sent as a JSON array of their names, with source WINBACK.
        assertEquals("WINBACK", sent.get("source").asString)
        // The countdown's ticks wait behind the layout pass, which needs a frame.
        waitUntil { frame(); Regex("0[34]:\\d\\d:\\d\\d").containsMatchIn(text(screen, R.id.offerEndsView)) }
        // The offer the server then gives (a repeat offer's countdown) ends with the app's, within four hours.
        runBlocking { PaywallService(NetworkApi.service).fetchCurrentPaywallInfo() }
        // The first countdown's pattern accepts 03 or 04 hours. The repeat offer's pattern accepts
        // only 00 to 03 hours, after a word boundary, so the repeat never shows four hours or
        // more.
        val repeat = open(isFirstOffer = false)
        waitUntil { frame(); Regex("\\b0[0-3]:\\d\\d:\\d\\d").containsMatchIn(text(repeat, R.id.offerEndsView)) }

        // The store answers unpaid: no success screen, no subscription.
        screen.findViewById<View>(R.id.winBackSubscriptionScreen).findViewById<View>(R.id.nextButton).performClick()
        Thread.sleep(300)
        waitUntil { true }
        // Unpaid means the success screen stays gone and ApiServer records no subscribed_until.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.successScreen).visibility)
        assertFalse(ApiServer.state(uid)!!.has("subscribed_until"))

        // Close on the subscription page finishes the screen at once.
        screen.findViewById<View>(R.id.winBackSubscriptionScreen).findViewById<View>(R.id.closeButton).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aRepeatOfferShowsOnlyTheOfferAndWithoutPaywallInfoTheScreenCloses() {
        signIn()
        storeOffers()
        val repeat = open(isFirstOffer = false)
        // A repeat offer builds a single page, the subscription page, and shows it without the
        // loader.
        assertEquals(1, repeat.findViewById<ViewPager>(R.id.viewPager).childCount)
        assertEquals(View.GONE, repeat.findViewById<View>(R.id.loader).visibility)
        assertTrue(text(repeat, R.id.fullPriceView).contains("\$14.99"))

        // Signed out, the offer can't be fetched: no paywall info, nothing to offer.
        FirebaseAuth.getInstance().signOut()
        // Signed out, the fetch yields no paywall info, so the screen opened next finishes at
        // once, even as a first offer.
        runBlocking { PaywallService(NetworkApi.service).fetchCurrentPaywallInfo() }
        assertTrue(open(isFirstOffer = true).isFinishing)
    }
}

/*
 * Checks the paywall and gift-purchase screens against a fixed set of store packages and the
 * server's per-user state. pkg() builds each RevenueCat package from an offering name, a package
 * type and a price in micros, with an optional free-trial option. storeOffers() hands the packages
 * to Purchases and then runs the paywall fetch, and paid() gives the customer an active premium
 * entitlement. Each test signs in and calls storeOffers(), and paid() when a purchase should
 * succeed, before opening a screen. The assertions then read the views, the started intents and
 * the server state for subscriptions and gift codes.
 */
package com.alralia.alralia.modules.paywall

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.giftpurchase.activity.GiftPurchaseActivity
import com.alralia.alralia.modules.paywall.activity.PaywallActivity
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.paywall.PaywallService
import com.alralia.standins.ApiServer
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.EntitlementInfos
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PackageType
import com.revenuecat.purchases.PresentedOfferingContext
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.models.Period
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.PricingPhase
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.SubscriptionOption
import com.revenuecat.purchases.models.SubscriptionOptions
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The store's offers: the paywall with its options modal, and buying a gift. */
class PaywallActivityTest : AppTest() {

    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The package id joins the offering and type with a hyphen and the product id joins them with
     * a dot; an ANNUAL package in offering o gets "o-ANNUAL" and product "o.ANNUAL".
     */
    private fun pkg(offering: String, type: PackageType, micros: Long, trialDays: Int = 0): Package {
        // Prices are USD micros: 59_990_000 micros is $59.99.
        val price = Price("", micros, "USD")
        // When trialDays > 0 the product gets one subscription option with two phases, trialDays
        // free days at 0 micros and then one year at the full price; otherwise it has no options.
        val trial = if (trialDays > 0) SubscriptionOptions(listOf(SubscriptionOption("trial",
            listOf(PricingPhase(Period(trialDays, Period.Unit.DAY), Price("", 0, "USD")), PricingPhase(Period(1, Period.Unit.YEAR), price))))) else null
        // The PresentedOfferingContext carries the offering name, which storeOffers groups by.
        return Package("$offering-$type", type, StoreProduct("$offering.$type", price, trial), PresentedOfferingContext(offering))
    }

    /** The store shows these products (a test's own call), then the app fetches its paywall info as the main screen does. */
    private fun storeOffers(withProducts: Boolean = true) {
        // Eight packages in five offerings: the paywall test expects the annual plan with its
        // 7-day trial and the three-month plan at $24.99, and the gift test expects the gift
        // offering's $49.99 annual and $19.99 three-month plans.
        val packages = listOf(
            pkg("android-20-dec-2023", PackageType.MONTHLY, 9_990_000),
            pkg("android-20-dec-2023", PackageType.THREE_MONTH, 24_990_000),
            pkg("android-20-dec-2023", PackageType.ANNUAL, 59_990_000, trialDays = 7),
            pkg("android-25-dec-2023-special", PackageType.ANNUAL, 35_990_000),
            pkg("android-28-mar-2024-best", PackageType.ANNUAL, 29_990_000),
            pkg("winback_offer", PackageType.THREE_MONTH, 14_990_000),
            pkg("gift_offering_feb_2025", PackageType.ANNUAL, 49_990_000),
            pkg("gift_offering_feb_2025", PackageType.THREE_MONTH, 19_990_000),
        )
        // Packages are grouped by offering identifier into one Offering each; withProducts = false
        // sets no offerings at all, which makes the paywall close in the second test.
        Purchases.testSetOfferings(if (withProducts) Offerings(packages.groupBy { it.presentedOfferingContext.offeringIdentifier }
            .mapValues { Offering(it.key, it.value) }) else null)
        // runBlocking waits for the fetch, so the paywall info is in place before the test opens a
        // screen.
        runBlocking { PaywallService(NetworkApi.service).fetchCurrentPaywallInfo() }
    }

    /**
     * An active "premium" entitlement: with it the tests' purchases go through, and without it
     * they are refused.
     */
    private fun paid() = Purchases.testSetCustomerInfo(CustomerInfo(EntitlementInfos(mapOf("premium" to EntitlementInfo("premium", true)))))

    /** Links can be opened (a browser is there). */
    private fun browser() = listOf("https://vendor.example/terms", "https://vendor.example/privacy").forEach {
        // Registers a browser activity for VIEW intents to both link targets, so the terms and
        // privacy clicks resolve to an activity and are recorded as started.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(it)), ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply {
                packageName = "org.browser"; name = "org.browser.Browser"
                applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "org.browser" }
            }
        })
    }

    /** As MainRouter.openPaywall does. */
    private fun openPaywall(source: Source = Source.PAYWALL_BADGE): PaywallActivity =
        Robolectric.buildActivity(PaywallActivity::class.java,
            Intent(app, PaywallActivity::class.java).putExtra("ACTIVITY_SOURCE_EXTRA", source)).setup().get()

    /** As SettingsRouter.openGiftPurchaseScreen does. */
    private fun openGiftPurchase(source: Source = Source.SETTINGS): GiftPurchaseActivity =
        Robolectric.buildActivity(GiftPurchaseActivity::class.java,
            Intent(app, GiftPurchaseActivity::class.java).putExtra("ACTIVITY_SOURCE_EXTRA", source)).setup().get()

    /**
     * Reads a TextView's text as a String, searching below the given root view.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun paywallShowsTheStoresPricesAndItsOptionsButThePurchaseStaysUnpaid() {
        // uid keys the server state that is checked at the end.
        val uid = signIn()
        storeOffers()
        browser()
        val paywall = openPaywall()
        val offer = paywall.findViewById<View>(R.id.paywallOfferScreen)
        // Prices are only checked once the loader is gone.
        waitUntil { paywall.findViewById<View>(R.id.loader).visibility == View.GONE }

        // A free trial of 7 days, then $59.99 a year.
        assertTrue(text(offer, R.id.priceTextView), text(offer, R.id.priceTextView).contains("\$59.99"))
        // The 7 is the trial length in days, taken from pkg's trial option.
        assertTrue(text(offer, R.id.priceTextView).contains("7"))
        offer.findViewById<View>(R.id.termsTextView).performClick()
        // nextStartedActivity removes the intent it returns, so the second link check sees the
        // privacy click rather than the terms one.
        assertEquals("https://vendor.example/terms", shadowOf(paywall).nextStartedActivity.dataString)
        offer.findViewById<View>(R.id.conditionsTextView).performClick()
        assertEquals("https://vendor.example/privacy", shadowOf(paywall).nextStartedActivity.dataString)

        // All plans: the modal with both durations; the 3 months chosen, continue: the store refuses.
        offer.findViewById<View>(R.id.allPlansTextView).performClick()
        waitUntil { true }
        // The options modal is found by its fragment tag; the cast fails if the all-plans click
        // did not add it.
        val modal = paywall.supportFragmentManager.findFragmentByTag("PaywallOptionsModal") as DialogFragment
        val modalView = modal.requireView()
        assertTrue(text(modalView, R.id.freeTrialTextView).isNotEmpty())
        // Choosing the short offer switches the modal's text to the three-month price, 24_990_000
        // micros or $24.99.
        modalView.findViewById<View>(R.id.shortOfferContainer).performClick()
        assertTrue(text(modalView, R.id.freeTrialTextView), text(modalView, R.id.freeTrialTextView).contains("\$24.99"))
        modalView.findViewById<View>(R.id.continueButton).performClick()
        waitUntil { true }
        Thread.sleep(300)
        waitUntil { true }
        // Without paid() the store refuses the purchase, so the success screen stays hidden.
        assertEquals(View.GONE, paywall.findViewById<View>(R.id.successScreen).visibility)
        // Passes when the subscribed field is either missing or false.
        assertFalse(ApiServer.state(uid)!!.has("subscribed") && ApiServer.state(uid)!!.get("subscribed").asBoolean)

        paywall.findViewById<View>(R.id.closeButton).performClick()
        waitUntil { paywall.isFinishing }
    }

    @Test
    fun paywallClosesWithoutTheStoresProductsAndShowsSuccessWhenThePurchaseGoesThrough() {
        signIn()
        storeOffers(withProducts = false)
        val empty = openPaywall()
        // With no offerings the paywall finishes by itself.
        waitUntil { empty.isFinishing }

        storeOffers()
        // The entitlement is set before the screen opens, and continue is pressed on the offer
        // screen without choosing a plan first.
        paid()
        val paywall = openPaywall()
        paywall.findViewById<View>(R.id.paywallOfferScreen).findViewById<View>(R.id.continueButton).performClick()
        waitUntil { paywall.findViewById<View>(R.id.successScreen).visibility == View.VISIBLE }
        // A purchase that goes through leaves RESULT_OK for the caller.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(paywall).resultCode)
    }

    @Test
    fun giftPurchaseShowsThePricesAndTheStoreRefusesWhileUnpaid() {
        val uid = signIn()
        storeOffers()
        // An absent code array counts as 0, so the later equality also holds for a user who has no
        // codes yet.
        val codesBefore = ApiServer.state(uid)!!.getAsJsonArray("gift_codes")?.size() ?: 0
        val gift = openGiftPurchase()
        // The gift offering's prices: 49_990_000 micros shows as $49.99 for twelve months and
        // 19_990_000 as $19.99 for three.
        assertEquals("\$49.99", text(gift.window.decorView, R.id.twelveMonthsPriceText))
        assertEquals("\$19.99", text(gift.window.decorView, R.id.threeMonthsPriceText))
        gift.findViewById<View>(R.id.threeMonthsOption).performClick()
        val continueButton = gift.findViewById<TextView>(R.id.continueButton)
        continueButton.performClick()
        // Waiting for the continue label lets the refused purchase finish before the page and the
        // code count are checked.
        waitUntil { continueButton.text.toString() == gift.getString(R.string.common_continue) }
        // Page 0 is the purchase page, and a refused purchase stays on it.
        assertEquals(0, gift.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals(codesBefore, ApiServer.state(uid)!!.getAsJsonArray("gift_codes")?.size() ?: 0)

        // Closing: straight away from Settings, with a note first from the gift badge.
        gift.findViewById<View>(R.id.purchaseCloseButton).performClick()
        // Opened from Settings, the close button finishes the screen at once.
        assertTrue(gift.isFinishing)
        val fromBadge = openGiftPurchase(Source.GIFT_BADGE)
        fromBadge.findViewById<View>(R.id.purchaseCloseButton).performClick()
        // Opened from the gift badge, close shows an alert first; only its positive button
        // finishes the screen.
        assertFalse(fromBadge.isFinishing)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { fromBadge.isFinishing }
    }

    @Test
    fun aPaidGiftGetsItsCodeToCopyAndShare() {
        val uid = signIn()
        storeOffers()
        paid()
        val gift = openGiftPurchase()
        gift.findViewById<View>(R.id.threeMonthsOption).performClick()
        gift.findViewById<TextView>(R.id.continueButton).performClick()
        // Page 1 shows the code, and the paid purchase moves the pager there.
        waitUntil { gift.findViewById<ViewPager>(R.id.viewPager).currentItem == 1 }
        // The server's first gift code for this user is the one the screen must show.
        val code = ApiServer.state(uid)!!.getAsJsonArray("gift_codes")[0].asString
        assertEquals(code, text(gift.window.decorView, R.id.activationCodeText))

        gift.findViewById<View>(R.id.copyCodeButton).performClick()
        val clipboard = gift.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copy puts the code into the first clip item.
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())
        gift.findViewById<View>(R.id.shareButton).performClick()
        // Share starts a chooser, and the share intent itself is carried in the chooser's
        // EXTRA_INTENT.
        val share = shadowOf(gift).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(code))
        // Besides text ending with the code, the share intent also carries a stream URI.
        assertNotNull(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }
}

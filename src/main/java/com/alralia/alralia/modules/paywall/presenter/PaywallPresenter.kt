/*
 * Passes each presenter request to the paywall view's matching display method and never changes
 * the arguments. The view is held only through a WeakReference, so the presenter does not keep the
 * screen alive. Once the screen has been collected, get() returns null and every call silently
 * does nothing. No other state is kept, so calls reach the view in the order they are made.
 */
package com.alralia.alralia.modules.paywall.presenter

import com.alralia.alralia.modules.paywall.activity.PaywallActivityInput
import java.lang.ref.WeakReference

class PaywallPresenter(private val activity: WeakReference<PaywallActivityInput>) : PaywallPresenterInput {

    override fun presentLoaderState(visible: Boolean) {
        // Every method reads the reference again, so if the view is collected between two calls,
        // only the later calls are lost.
        activity.get()?.displayLoaderState(visible)
    }

    override fun presentFullPriceOfferScreen(isFreeTrialAvailable: Boolean) {
        activity.get()?.displayFullPriceOfferScreen(isFreeTrialAvailable)
    }

    override fun presentSpecialOfferScreen() {
        activity.get()?.displaySpecialOfferScreen()
    }

    override fun presentBestOfferScreen() {
        activity.get()?.displayBestOfferScreen()
    }

    override fun presentOfferTimer(expiresMillis: Long) {
        activity.get()?.displayOfferTimer(expiresMillis)
    }

    override fun presentFullPriceOfferData(
        shortOfferMonths: Int,
        shortOfferPrice: String,
        shortOfferPricePerMonth: String,
        longOfferPrice: String,
        longOfferPricePerMonth: String,
        longOfferTrialPeriod: Int,
        longSubscribeButtonText: Boolean
    ) {
        // Arguments must stay in the declared order; several neighbouring parameters are Strings,
        // so swapping two of them would still compile and show the wrong price.
        activity.get()?.displayFullPriceOfferData(shortOfferMonths, shortOfferPrice,
            shortOfferPricePerMonth, longOfferPrice, longOfferPricePerMonth, longOfferTrialPeriod, longSubscribeButtonText)
    }

    override fun presentFreeTrialContinueButton(trialPeriod: Int, longText: Boolean) {
        activity.get()?.displayFreeTrialContinueButton(trialPeriod, longText)
    }

    override fun presentNormalContinueButton() {
        activity.get()?.displayNormalContinueButton()
    }

    override fun presentNormalCloseButtons() {
        activity.get()?.displayNormalCloseButtons()
    }

    override fun presentSpecialOfferData(shortOfferPrice: String, longOfferPrice: String, longOfferBasePrice: String, longOfferPricePerMonth: String) {
        // The four String parameters here also share a type, so the compiler cannot catch a mix-up
        // in their order.
        activity.get()?.displaySpecialOfferData(shortOfferPrice, longOfferPrice, longOfferBasePrice, longOfferPricePerMonth)
    }

    override fun presentBestOfferData(longOfferPrice: String, longOfferBasePrice: String) {
        activity.get()?.displayBestOfferData(longOfferPrice, longOfferBasePrice)
    }

    override fun presentDiscountAnimation(discount: Int) {
        activity.get()?.displayDiscountAnimation(discount)
    }

    override fun presentRepeatTap() {
        activity.get()?.displayRepeatTap()
    }

    override fun presentPaywallOptionsModal() {
        activity.get()?.displayPaywallOptionsModal()
    }

    /**
     * This method and the last three keep the view's own names instead of a present prefix, but
     * they forward in the same way.
     */
    override fun hidePaywallOptions() {
        activity.get()?.hidePaywallOptions()
    }

    override fun presentTermsAndConditions() {
        activity.get()?.displayTermsAndConditions()
    }

    override fun presentPrivacyPolicy() {
        activity.get()?.displayPrivacyPolicy()
    }

    override fun presentConfirmationAlert() {
        activity.get()?.displayConfirmationAlert()
    }

    override fun presentSuccessScreen(successVideoUrl: String) {
        activity.get()?.displaySuccessScreen(successVideoUrl)
    }

    override fun setActivityResult(result: Int) {
        // The result code reaches the screen only if it is still alive; if the screen has been
        // collected, the code is dropped.
        activity.get()?.setActivityResult(result)
    }

    override fun closeActivity() {
        // Like every other call, closing does nothing once the screen has been collected.
        activity.get()?.closeActivity()
    }

    override fun presentFirstPaywallClosedBroadcast() {
        activity.get()?.displayFirstPaywallClosedBroadcast()
    }
}

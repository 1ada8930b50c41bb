/*
 * Declares what the paywall screen can be told to do: switch between the full-price, special and
 * best offer screens, fill them with prices, show the loader, timer, buttons, modals and legal
 * pages, and finish itself. PaywallPresenter forwards each of its calls to the matching method
 * here.
 */
package com.alralia.alralia.modules.paywall.activity

interface PaywallActivityInput {

    fun displaySuccessScreen(successVideoUrl: String)

    fun displayLoaderState(visible: Boolean)

    fun displayFullPriceOfferScreen(isFreeTrialAvailable: Boolean)

    fun displaySpecialOfferScreen()

    fun displayBestOfferScreen()

    fun displayOfferTimer(expiresMillis: Long)

    /**
     * All prices arrive as strings ready to show, so the screen does no formatting; only the month
     * count and the trial period are numbers.
     */
    fun displayFullPriceOfferData(
        shortOfferMonths: Int,
        shortOfferPrice: String,
        shortOfferPricePerMonth: String,
        longOfferPrice: String,
        longOfferPricePerMonth: String,
        longOfferTrialPeriod: Int,
        longSubscribeButtonText: Boolean
    )

    fun displayFreeTrialContinueButton(trialPeriod: Int, longText: Boolean)

    fun displayNormalCloseButtons()

    fun displayNormalContinueButton()

    fun displaySpecialOfferData(
        shortOfferPrice: String,
        longOfferPrice: String,
        longOfferBasePrice: String,
        longOfferPricePerMonth: String
    )

    fun displayBestOfferData(longOfferPrice: String, longOfferBasePrice: String)

    fun displayDiscountAnimation(discount: Int)

    fun displayPaywallOptionsModal()

    fun hidePaywallOptions()

    fun displayTermsAndConditions()

    fun displayPrivacyPolicy()

    fun displayConfirmationAlert()

    fun displayRepeatTap()

    /**
     * The result code is passed in as given and is not checked here.
     */
    fun setActivityResult(result: Int)

    fun closeActivity()

    fun displayFirstPaywallClosedBroadcast()
}

/*
 * Declares what the paywall logic can ask the screen to show. Each method has a counterpart in
 * PaywallActivityInput with the same parameters, usually with present in place of display, and
 * PaywallPresenter implements it by forwarding to that counterpart.
 */
package com.alralia.alralia.modules.paywall.presenter

interface PaywallPresenterInput {

    fun presentLoaderState(visible: Boolean)

    fun presentFullPriceOfferScreen(isFreeTrialAvailable: Boolean)

    fun presentSpecialOfferScreen()

    fun presentBestOfferScreen()

    fun presentOfferTimer(expiresMillis: Long)

    /**
     * Prices are passed as preformatted strings, and the parameter order is the same as in
     * displayFullPriceOfferData.
     */
    fun presentFullPriceOfferData(
        shortOfferMonths: Int,
        shortOfferPrice: String,
        shortOfferPricePerMonth: String,
        longOfferPrice: String,
        longOfferPricePerMonth: String,
        longOfferTrialPeriod: Int,
        longSubscribeButtonText: Boolean
    )

    fun presentFreeTrialContinueButton(trialPeriod: Int, longText: Boolean)

    fun presentNormalContinueButton()

    fun presentNormalCloseButtons()

    fun presentSpecialOfferData(
        shortOfferPrice: String,
        longOfferPrice: String,
        longOfferBasePrice: String,
        longOfferPricePerMonth: String
    )

    fun presentBestOfferData(longOfferPrice: String, longOfferBasePrice: String)

    fun presentDiscountAnimation(discount: Int)

    fun presentPaywallOptionsModal()

    /**
     * hidePaywallOptions, setActivityResult and closeActivity use the same names as their
     * counterparts on the screen.
     */
    fun hidePaywallOptions()

    fun presentTermsAndConditions()

    fun presentPrivacyPolicy()

    fun presentConfirmationAlert()

    fun presentRepeatTap()

    fun presentSuccessScreen(successVideoUrl: String)

    fun setActivityResult(result: Int)

    fun closeActivity()

    fun presentFirstPaywallClosedBroadcast()
}

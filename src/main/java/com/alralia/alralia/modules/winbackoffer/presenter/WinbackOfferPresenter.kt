/*
 * Relays each present* request to the matching display* method of the screen held in a
 * WeakReference, passing arguments through unchanged. The weak hold keeps the presenter from
 * keeping the screen alive; once the screen is collected, activity.get() yields null and every
 * call here quietly does nothing. The presenter keeps no state of its own, so calls take effect in
 * whatever order they arrive.
 */
package com.alralia.alralia.modules.winbackoffer.presenter

import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReasonItem
import com.alralia.alralia.modules.winbackoffer.activity.WinbackOfferActivityInput

import java.lang.ref.WeakReference

class WinbackOfferPresenter(
    private val activity: WeakReference<WinbackOfferActivityInput>,
) : WinbackOfferPresenterInput {
    /**
     * Closing is delegated to the screen's own close, not to WinbackOfferRouter; what that does
     * depends on the screen's implementation.
     */
    override fun close() {
        activity.get()?.close()
    }

    override fun presentFeedbackScreen() {
        activity.get()?.displayFeedbackScreen()
    }

    override fun presentCancellationReasons(reasons: List<UserComplaintReasonItem>) {
        activity.get()?.displayCancellationReasons(reasons)
    }

    override fun presentFeedbackNextButtonState(enabled: Boolean) {
        activity.get()?.displayFeedbackNextButtonState(enabled)
    }

    override fun presentSubscriptionScreen() {
        activity.get()?.displaySubscriptionScreen()
    }

    override fun presentOnlyOffer() {
        activity.get()?.displayOnlyOffer()
    }

    override fun presentLoaderState(visible: Boolean) {
        activity.get()?.displayLoaderState(visible)
    }

    override fun presentPrivacyPolicy() {
        activity.get()?.displayPrivacyPolicy()
    }

    override fun presentTermsAndConditions() {
        activity.get()?.displayTermsAndConditions()
    }

    override fun presentDiscountImage(discount: Int) {
        activity.get()?.displayDiscountImage(discount)
    }

    override fun presentDiscountImageAnimation() {
        activity.get()?.displayDiscountImageAnimation()
    }

    override fun presentFullPrice(price: String) {
        activity.get()?.displayFullPrice(price)
    }

    override fun presentPricePerWeek(pricePerWeek: String) {
        activity.get()?.displayPricePerWeek(pricePerWeek)
    }

    /**
     * The expiry value is forwarded untouched; no clock arithmetic happens here.
     */
    override fun presentOfferTimer(expiresMillis: Long) {
        activity.get()?.displayOfferTimer(expiresMillis)
    }

    override fun presentGratitudeBanner() {
        activity.get()?.displayGratitudeBanner()
    }

    /**
     * The URL is not checked or parsed here.
     */
    override fun presentSuccessScreen(successVideoUrl: String) {
        activity.get()?.displaySuccessScreen(successVideoUrl)
    }
}

/*
 * Declares what the win-back screen must be able to show, as called by WinbackOfferPresenter: a
 * loader, the feedback, subscription, offer-only and success views, cancellation reasons, and
 * discount, price and timer details, plus legal pages.
 */
package com.alralia.alralia.modules.winbackoffer.activity

import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReasonItem

interface WinbackOfferActivityInput {
    fun displayLoaderState(visible: Boolean)
    fun displayFeedbackScreen()
    /**
     * Receives the reason list exactly as WinbackOfferPresenter.presentCancellationReasons was
     * given it.
     */
    fun displayCancellationReasons(reasons: List<UserComplaintReasonItem>)
    fun displayFeedbackNextButtonState(enabled: Boolean)
    fun displaySubscriptionScreen()
    fun displayOnlyOffer()
    fun close()
    fun displayPrivacyPolicy()
    fun displayTermsAndConditions()
    fun displayDiscountImage(discount: Int)
    fun displayDiscountImageAnimation()
    fun displayFullPrice(price: String)
    fun displayPricePerWeek(pricePerWeek: String)
    fun displayOfferTimer(expiresMillis: Long)
    fun displayGratitudeBanner()
    fun displaySuccessScreen(successVideoUrl: String)
}

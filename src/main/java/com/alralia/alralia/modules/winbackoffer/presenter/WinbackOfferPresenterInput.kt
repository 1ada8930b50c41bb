/*
 * Lists the view-facing requests of the win-back flow, each matching one WinbackOfferActivityInput
 * display method by name and argument. Adding a method here also needs a forwarding override in
 * WinbackOfferPresenter.
 */
package com.alralia.alralia.modules.winbackoffer.presenter

import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReasonItem

interface WinbackOfferPresenterInput {
    fun presentFeedbackScreen()
    fun presentCancellationReasons(reasons: List<UserComplaintReasonItem>)
    fun presentFeedbackNextButtonState(enabled: Boolean)
    fun presentSubscriptionScreen()
    fun presentOnlyOffer()
    fun close()
    fun presentPrivacyPolicy()
    fun presentTermsAndConditions()
    fun presentDiscountImage(discount: Int)
    fun presentDiscountImageAnimation()
    fun presentFullPrice(price: String)
    fun presentPricePerWeek(pricePerWeek: String)
    fun presentOfferTimer(expiresMillis: Long)
    fun presentGratitudeBanner()
    fun presentSuccessScreen(successVideoUrl: String)
    fun presentLoaderState(visible: Boolean)
}

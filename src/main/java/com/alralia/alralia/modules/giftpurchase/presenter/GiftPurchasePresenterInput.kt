/*
 * Output side of the gift purchase flow: the calls that update prices, the option animation,
 * alerts, the continue button's loading state and the completed purchase with its code.
 */
package com.alralia.alralia.modules.giftpurchase.presenter

import com.alralia.alralia.modules.paywall.model.OfferDuration

interface GiftPurchasePresenterInput {
    fun presentRepeatTap()
    fun presentPriceData(annualPrice: String, threeMonthPrice: String)
    fun presentOptionsAnimation(currentOfferDuration: OfferDuration)
    fun presentCloseAlert()
    fun presentPurchaseCompleted(purchasedDuration: Int, generatedGiftCode: String)
    fun presentActivationCodeCopy(generatedGiftCode: String)
    fun presentActivationCodeShare(purchasedDuration: Int, generatedGiftCode: String)
    fun presentContinueButtonState(loading: Boolean)
    fun close()
}

/*
 * Display commands for the gift purchase screen. They cover the two price labels, the continue
 * button's loading state, the option selection animation and a repeated tap, the completed
 * purchase with its gift code, copying and sharing that code, a close confirmation, and closing.
 */
package com.alralia.alralia.modules.giftpurchase.activity

import com.alralia.alralia.modules.paywall.model.OfferDuration

interface GiftPurchaseActivityInput {
    fun displayPriceData(annualPrice: String, threeMonthPrice: String)
    fun displayPurchaseCompleted(purchasedDuration: Int, generatedGiftCode: String)
    fun displayCloseAlert()
    fun displayContinueButtonState(loading: Boolean)
    fun displayOptionsAnimation(currentOfferDuration: OfferDuration)
    fun displayRepeatTap()
    fun displayActivationCodeCopy(generatedGiftCode: String)
    fun displayActivationCodeShare(purchasedDuration: Int, generatedGiftCode: String)
    fun close()
}

/*
 * Forwards each presentation request unchanged to the matching display method of the screen. The
 * screen is reached through a weak reference, so the presenter does not keep it alive. Once the
 * screen has been collected, every call does nothing and raises no error. The presenter holds no
 * state of its own, so the order of calls is set entirely by its caller.
 */
package com.alralia.alralia.modules.giftpurchase.presenter

import com.alralia.alralia.modules.giftpurchase.activity.GiftPurchaseActivityInput
import com.alralia.alralia.modules.paywall.model.OfferDuration
import java.lang.ref.WeakReference

/**
 * The reference may be cleared at any time, so each method reads it again instead of caching the
 * screen.
 */
class GiftPurchasePresenter(private val activity: WeakReference<GiftPurchaseActivityInput>) : GiftPurchasePresenterInput {

    override fun close() {
        activity.get()?.close()
    }

    override fun presentRepeatTap() {
        activity.get()?.displayRepeatTap()
    }

    override fun presentPriceData(annualPrice: String, threeMonthPrice: String) {
        activity.get()?.displayPriceData(annualPrice, threeMonthPrice)
    }

    override fun presentOptionsAnimation(currentOfferDuration: OfferDuration) {
        activity.get()?.displayOptionsAnimation(currentOfferDuration)
    }

    override fun presentCloseAlert() {
        activity.get()?.displayCloseAlert()
    }

    override fun presentPurchaseCompleted(purchasedDuration: Int, generatedGiftCode: String) {
        activity.get()?.displayPurchaseCompleted(purchasedDuration, generatedGiftCode)
    }

    override fun presentActivationCodeCopy(generatedGiftCode: String) {
        activity.get()?.displayActivationCodeCopy(generatedGiftCode)
    }

    override fun presentActivationCodeShare(purchasedDuration: Int, generatedGiftCode: String) {
        activity.get()?.displayActivationCodeShare(purchasedDuration, generatedGiftCode)
    }

    override fun presentContinueButtonState(loading: Boolean) {
        activity.get()?.displayContinueButtonState(loading)
    }

}

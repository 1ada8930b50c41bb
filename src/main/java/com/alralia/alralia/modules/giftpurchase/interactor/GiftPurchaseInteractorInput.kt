/*
 * Declares the requests a gift purchase screen sends to its interactor: setup, payment, offer
 * choice, closing, and copying or sharing the activation code.
 */
package com.alralia.alralia.modules.giftpurchase.interactor

import android.app.Activity
import com.alralia.alralia.modules.paywall.model.OfferDuration

interface GiftPurchaseInteractorInput {
    fun initialize()
    fun requestPayment(activity:Activity)
    fun requestOfferByDuration(offerDuration: OfferDuration)
    fun requestToClose()
    fun close()
    fun requestActivationCodeCopy()
    fun requestActivationCodeShare()
}

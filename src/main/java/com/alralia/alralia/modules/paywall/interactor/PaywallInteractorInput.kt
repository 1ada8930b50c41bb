/*
 * Declares the actions the paywall screen asks of its logic: starting up, scrolling, choosing a
 * duration, paying, opening legal pages and modals, and closing.
 */
package com.alralia.alralia.modules.paywall.interactor

import android.app.Activity
import com.alralia.alralia.modules.paywall.model.OfferDuration

interface PaywallInteractorInput {

    fun initialize()

    fun onScroll()

    fun requestOfferByDuration(offerDuration: OfferDuration)

    fun requestPayment(activity: Activity)

    fun requestPaywallOptionsModal()

    fun requestTermsAndConditions()

    fun requestPrivacyPolicy()

    fun closeButtonClick()

    fun resetOfferDuration()

    fun close()
}

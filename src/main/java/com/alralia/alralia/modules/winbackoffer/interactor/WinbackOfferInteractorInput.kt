/*
 * Declares the user-driven actions of the win-back flow: setup, moving between feedback and
 * subscription steps, picking or typing a reason, legal links, closing, tracking and payment.
 */
package com.alralia.alralia.modules.winbackoffer.interactor

import android.app.Activity

import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReasonItem

interface WinbackOfferInteractorInput {
    fun initialize()
    fun requestFeedbackScreen()
    fun reasonSelected(model: UserComplaintReasonItem)
    fun reasonTextChanged(text: String)
    fun requestSubscriptionScreen()
    fun close()
    fun requestTermsAndConditions()
    fun requestPrivacyPolicy()
    fun requestPayment(activity: Activity)
    fun trackCloseEvent()
}

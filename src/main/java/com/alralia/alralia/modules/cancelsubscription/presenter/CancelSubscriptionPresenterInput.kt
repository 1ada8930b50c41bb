/*
 * Declares the display operations that can be requested of the cancel-subscription screen;
 * CancelSubscriptionPresenter implements them by relaying each one to the activity.
 */
package com.alralia.alralia.modules.cancelsubscription.presenter

import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReasonItem

interface CancelSubscriptionPresenterInput {
    fun close()
    fun presentCancellationReasons(reasons: List<UserComplaintReasonItem>)
    fun presentContinueButtonState(enabled: Boolean)
    fun presentConfirmationAlert()
    fun presentInstructions()
    fun presentGooglePlayStartScreen()
}

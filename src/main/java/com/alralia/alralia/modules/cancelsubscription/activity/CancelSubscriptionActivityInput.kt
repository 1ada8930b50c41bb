/*
 * Lists the calls the interactor makes on the cancel-subscription screen; the activity carries
 * them out by updating views or delegating to its router.
 */
package com.alralia.alralia.modules.cancelsubscription.activity

import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReasonItem

interface CancelSubscriptionActivityInput {

    fun close()
    fun displayCancellationReasons(reasons: List<UserComplaintReasonItem>)
    fun displayContinueButtonState(enabled: Boolean)
    fun displayConfirmationAlert()
    fun displayInstructions()
    fun displayGooglePlayStartScreen()
}

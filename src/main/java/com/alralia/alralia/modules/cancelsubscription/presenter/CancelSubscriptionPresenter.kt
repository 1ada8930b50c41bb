/*
 * Forwards each presentation request to the cancel-subscription activity through a weak reference,
 * so the presenter does not keep the activity in memory. Once the activity has been collected,
 * every call does nothing and raises no error.
 */
package com.alralia.alralia.modules.cancelsubscription.presenter

import com.alralia.alralia.modules.cancelsubscription.activity.CancelSubscriptionActivityInput
import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReasonItem
import java.lang.ref.WeakReference

class CancelSubscriptionPresenter(private val activity: WeakReference<CancelSubscriptionActivityInput>)
    : CancelSubscriptionPresenterInput {
    override fun close() {
        // Delegates to the activity input's own close instead of finishing it directly, whereas
        // CancelSubscriptionRouter finishes the activity itself.
        activity.get()?.close()
    }

    override fun presentCancellationReasons(reasons: List<UserComplaintReasonItem>) {
        activity.get()?.displayCancellationReasons(reasons)
    }

    override fun presentContinueButtonState(enabled: Boolean) {
        activity.get()?.displayContinueButtonState(enabled)
    }

    override fun presentConfirmationAlert() {
        activity.get()?.displayConfirmationAlert()
    }

    override fun presentInstructions() {
        activity.get()?.displayInstructions()
    }

    override fun presentGooglePlayStartScreen() {
        activity.get()?.displayGooglePlayStartScreen()
    }
}

/*
 * Keeps the state of the cancel-subscription feedback screen (a fixed list of reasons with
 * selection flags, plus free text) and drives the presenter from user events. Each toggle or text
 * edit presents the list again and recomputes whether the continue button is enabled. Continuing
 * sends the feedback on an IO coroutine while the presenter moves on at once.
 */
package com.alralia.alralia.modules.cancelsubscription.interactor

import android.os.Build
import com.alralia.alralia.modules.cancelsubscription.networking.CancelSubscriptionNetworkingInput
import com.alralia.alralia.modules.cancelsubscription.presenter.CancelSubscriptionPresenterInput
import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReason
import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReasonItem
import com.alralia.alralia.networking.model.cancelsubscription.CancelSubscriptionFeedbackData
import com.alralia.alralia.services.analytics.internal.InternalAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class CancelSubscriptionInteractor(
    private val presenter: CancelSubscriptionPresenterInput,
    private val networking: CancelSubscriptionNetworkingInput,
    private val internalAnalytics: InternalAnalyticsInput,
) : CancelSubscriptionInteractorInput, CoroutineScope by MainScope() {

    /**
     * All seven reasons start unselected, in display order; reasonSelected swaps in a new list
     * rather than changing this one in place.
     */
    private var cancellationReasons = listOf(
        UserComplaintReason.TOO_DIFFICULT,
        UserComplaintReason.DOESNT_UNDERSTAND_ME,
        UserComplaintReason.OTHER,
        UserComplaintReason.SUBSCRIBED_ACCIDENTALLY,
        UserComplaintReason.TOO_EXPENSIVE,
        UserComplaintReason.NOT_VALUABLE,
        UserComplaintReason.FOUND_BETTER,
    ).map { UserComplaintReasonItem(reason = it, isSelected = false) }
    private var reasonText = ""

    override fun initialize() {
        presenter.presentCancellationReasons(cancellationReasons)
    }

    override fun reasonSelected(model: UserComplaintReasonItem) {
        // Copy the items so the list handed to the presenter earlier is not mutated
        cancellationReasons =
            cancellationReasons.map { it.copy() }
        // The matching item gets the opposite of the passed model's flag, so the caller's item
        // must show the current state; an unknown reason changes nothing, but the list is still
        // presented.
        cancellationReasons.find { it.reason == model.reason }?.isSelected = !model.isSelected
        presenter.presentCancellationReasons(cancellationReasons)

        checkContinueButton()
    }

    override fun reasonTextChanged(text: String) {
        reasonText = text

        checkContinueButton()
    }

    override fun requestContinue() {
        presenter.presentConfirmationAlert()
    }

    override fun continueCancellation() {
        // presentInstructions below runs at once and does not wait for the send or the analytics
        // event.
        launch(Dispatchers.IO) {
            // Reasons are sent as their toString values, in list order; with none selected the
            // list is empty.
            val reasonsToSend = cancellationReasons.filter { it.isSelected }
                .map { it.reason.toString() }
            val feedbackRequest = CancelSubscriptionFeedbackData(
                reasons = reasonsToSend,
                text = reasonText,
                osVersion = Build.VERSION.RELEASE,
                appVersion = "10.5.0",
                deviceModel = Build.MANUFACTURER + " " + Build.MODEL,
                source = Source.SETTINGS.toString()
            )
            networking.sendSubscriptionCancellationFeedback(feedbackRequest)

            // With CancelSubscriptionNetworking a failed send is only printed, so this event is
            // still recorded.
            internalAnalytics.eventCancelSubscriptionView(1)
        }
        presenter.presentInstructions()
    }

    override fun requestGooglePlayStartScreen() {
        launch(Dispatchers.IO) {
            internalAnalytics.eventCancelSubscriptionView(2)
        }
        presenter.presentGooglePlayStartScreen()
    }

    override fun close() {
        presenter.close()
    }

    private fun checkContinueButton() {
        // Text counts only if it has a non-whitespace character: "  " with no reason selected
        // gives false, while " ok" gives true whatever is selected.
        val isButtonActive = if (reasonText.trim().isEmpty()) {
            cancellationReasons.find { it.isSelected } != null
        } else {
            true
        }
        presenter.presentContinueButtonState(isButtonActive)
    }
}

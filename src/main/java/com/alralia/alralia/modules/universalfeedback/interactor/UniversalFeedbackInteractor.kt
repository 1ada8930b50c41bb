/*
 * Keeps the state of one feedback form, which is a list of reasons with selection flags plus a
 * free text, and pushes that state to the presenter after each change. initialize must run first
 * to show either the list or the empty state. Each selection or text change then recomputes
 * whether the continue button is enabled. sendFeedback packs the selected reasons, the text and
 * the fixed rate, item, container and kind into one request, sends it on an IO coroutine and
 * closes the screen at once.
 */
package com.alralia.alralia.modules.universalfeedback.interactor

import android.os.Build
import com.alralia.alralia.modules.universalfeedback.model.FeedbackKind
import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReason
import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReasonItem
import com.alralia.alralia.modules.universalfeedback.networking.UniversalFeedbackNetworkingInput
import com.alralia.alralia.modules.universalfeedback.presenter.UniversalFeedbackPresenterInput
import com.alralia.alralia.networking.model.feedbacks.UniversalFeedbackRequestData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class UniversalFeedbackInteractor(
    private val presenter: UniversalFeedbackPresenterInput,
    private val networking: UniversalFeedbackNetworkingInput,
    private val rate: Int,
    private val itemId: Int,
    private val containerId: Int?,
    private val feedbackKind: FeedbackKind,
    reasons: List<UserComplaintReason>,
) : UniversalFeedbackInteractorInput, CoroutineScope by MainScope() {

    /**
     * Every reason starts unselected.
     */
    private var userComplaintReasons: List<UserComplaintReasonItem> =
        reasons.map { UserComplaintReasonItem(it, false) }

    private var reasonText: String = ""

    override fun initialize() {
        if (userComplaintReasons.isNotEmpty()) {
            presenter.presentUserComplaintReasons(userComplaintReasons)
        } else {
            presenter.presentNoComplaintReasons()
        }
    }

    override fun reasonSelected(model: UserComplaintReasonItem) {
        // Copy the items so the adapter receives a new list with new instances
        userComplaintReasons =
            ArrayList<UserComplaintReasonItem>(userComplaintReasons.size).apply {
                // Copying before the flip leaves the instances the adapter already holds
                // untouched, so DiffUtil sees that the old and new contents differ and rebinds the
                // row.
                userComplaintReasons.toList().forEach {
                    add(it.copy())
                }
            }
        // The match is by reason, and the flag becomes the inverse of the tapped model's flag, so
        // false becomes true. Other selections stay, which allows several reasons at once.
        userComplaintReasons.firstOrNull { model.reason == it.reason }?.isSelected =
            !model.isSelected

        presenter.presentUserComplaintReasons(userComplaintReasons)
        checkContinueButton()
    }

    override fun reasonTextChanged(text: String) {
        reasonText = text
        checkContinueButton()
    }

    override fun sendFeedback() {
        launch(Dispatchers.IO) {
            val data = UniversalFeedbackRequestData(
                reasons = userComplaintReasons
                    .filter { it.isSelected }
                    .map { it.reason.toString() },
                text = reasonText,
                rate = rate,
                itemId = itemId,
                containerId = containerId,
                osVersion = Build.VERSION.RELEASE,
                appVersion = "10.5.0",
                deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}",
                kind = feedbackKind.toString()
            )
            networking.sendFeedback(data)
        }
        // presentActivityResult and close run right after the launch, without waiting for the
        // request to finish.
        presenter.presentActivityResult()
        close()
    }

    private fun checkContinueButton() {
        val continueEnabled = when {
            // Whitespace-only text does not count, so "  " falls through to the check for any
            // selected reason.
            reasonText.trim().isNotEmpty() -> true
            else -> userComplaintReasons.any { it.isSelected }
        }
        presenter.presentContinueButtonState(continueEnabled)
    }

    override fun close() {
        presenter.close()
    }
}

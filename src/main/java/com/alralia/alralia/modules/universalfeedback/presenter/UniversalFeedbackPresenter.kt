/*
 * Forwards each presentation request to the activity's matching display method through a weak
 * reference, so the presenter keeps no strong hold on the activity. Once that activity has been
 * collected, get() returns null and every call here silently does nothing.
 */
package com.alralia.alralia.modules.universalfeedback.presenter

import com.alralia.alralia.modules.universalfeedback.activity.UniversalFeedbackActivityInput
import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReasonItem
import java.lang.ref.WeakReference

class UniversalFeedbackPresenter(private val activity: WeakReference<UniversalFeedbackActivityInput>) :
	UniversalFeedbackPresenterInput {

	override fun close() {
		activity.get()?.close()
	}

	override fun presentUserComplaintReasons(reasons: List<UserComplaintReasonItem>) {
		activity.get()?.displayUserComplaintReasons(reasons)
	}

	override fun presentNoComplaintReasons() {
		activity.get()?.displayNoComplaintReasons()
	}

	override fun presentContinueButtonState(enabled: Boolean) {
		activity.get()?.displayContinueButtonState(enabled)
	}

	override fun presentActivityResult() {
		activity.get()?.displayActivityResult()
	}
}

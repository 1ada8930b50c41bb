/*
 * Lists five display actions a presenter offers: closing, showing reasons or their absence,
 * continue-button state, and result.
 */
package com.alralia.alralia.modules.universalfeedback.presenter

import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReasonItem

interface UniversalFeedbackPresenterInput {
	fun close()
	fun presentUserComplaintReasons(reasons: List<UserComplaintReasonItem>)
	fun presentNoComplaintReasons()
	fun presentContinueButtonState(enabled: Boolean)
	fun presentActivityResult()
}

/*
 * Declares the single suspending operation that submits universal feedback data.
 */
package com.alralia.alralia.modules.universalfeedback.networking

import com.alralia.alralia.networking.model.feedbacks.UniversalFeedbackRequestData

interface UniversalFeedbackNetworkingInput {
	suspend fun sendFeedback(data: UniversalFeedbackRequestData)
}

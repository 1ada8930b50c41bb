/*
 * Sends feedback through the API service and absorbs any Exception, so callers continue without
 * learning whether sending succeeded.
 */
package com.alralia.alralia.modules.universalfeedback.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.feedbacks.UniversalFeedbackRequestData

class UniversalFeedbackNetworking(private val apiService: NetworkApiService) :
	UniversalFeedbackNetworkingInput {

	override suspend fun sendFeedback(data: UniversalFeedbackRequestData) {
		try {
			apiService.sendUniversalFeedback(data)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}
}

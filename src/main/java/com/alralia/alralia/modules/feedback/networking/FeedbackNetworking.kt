/*
 * Sends feedback, issue reports and email updates through the API service, with one suspend method
 * per request type. Each method passes its request body straight to the matching service call and
 * catches any Exception, so callers get no signal of success or failure and need no try/catch of
 * their own.
 */
package com.alralia.alralia.modules.feedback.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.feedbacks.ChatFeedbackRequestData
import com.alralia.alralia.networking.model.feedbacks.CourseFeedbackRequestData
import com.alralia.alralia.networking.model.feedbacks.EpisodeFeedbackRequestData
import com.alralia.alralia.networking.model.feedbacks.NewJourneyItemFeedbackRequestData
import com.alralia.alralia.networking.model.issues.IssueRequestData
import com.alralia.alralia.networking.model.users.UsersEmailRequestData

/**
 * Implementation of [FeedbackNetworkingInput] that delegates to [NetworkApiService].
 * Failed requests are ignored.
 */
class FeedbackNetworking(
    private val apiService: NetworkApiService
) : FeedbackNetworkingInput {

    /**
     * Completes normally even when the call throws, so callers cannot tell whether the issue
     * reached the server.
     */
    override suspend fun sendIssue(body: IssueRequestData) {
        try {
            // Whatever the service returns is dropped, and the method itself returns Unit.
            apiService.sendIssue(body)
        } catch (e: Exception) {
            // Failures are ignored.
        }
    }

    override suspend fun sendEmail(body: UsersEmailRequestData) {
        try {
            apiService.sendEmail(body)
        } catch (e: Exception) {
            // Failures are ignored.
        }
    }

    override suspend fun sendEpisodeFeedback(body: EpisodeFeedbackRequestData) {
        try {
            apiService.sendEpisodeFeedback(body)
        } catch (e: Exception) {
            // Failures are ignored.
        }
    }

    override suspend fun sendCourseFeedback(body: CourseFeedbackRequestData) {
        try {
            apiService.sendCourseFeedback(body)
        } catch (e: Exception) {
            // Failures are ignored.
        }
    }

    override suspend fun sendChatFeedback(body: ChatFeedbackRequestData) {
        try {
            apiService.sendChatFeedback(body)
        } catch (e: Exception) {
            // Failures are ignored.
        }
    }

    /**
     * Follows the same pattern as the other senders: a throwing call is caught, and the coroutine
     * carries on after it.
     */
    override suspend fun sendNewJourneyItemFeedback(body: NewJourneyItemFeedbackRequestData) {
        try {
            apiService.sendNewJourneyItemFeedback(body)
        } catch (e: Exception) {
            // Failures are ignored.
        }
    }
}

/*
 * Lists the suspend operations the feedback module uses to post issues, email details and
 * per-topic feedback through the network layer. Because they are suspend functions, each must be
 * called from a coroutine or from another suspend function.
 */
package com.alralia.alralia.modules.feedback.networking

import com.alralia.alralia.networking.model.feedbacks.ChatFeedbackRequestData
import com.alralia.alralia.networking.model.feedbacks.CourseFeedbackRequestData
import com.alralia.alralia.networking.model.feedbacks.EpisodeFeedbackRequestData
import com.alralia.alralia.networking.model.feedbacks.NewJourneyItemFeedbackRequestData
import com.alralia.alralia.networking.model.issues.IssueRequestData
import com.alralia.alralia.networking.model.users.UsersEmailRequestData

/**
 * Networking operations used by the feedback module.
 */
interface FeedbackNetworkingInput {
    /**
     * FeedbackNetworking catches exceptions in each of these, so callers going through that
     * implementation see no error.
     */
    suspend fun sendIssue(body: IssueRequestData)

    suspend fun sendEmail(body: UsersEmailRequestData)

    suspend fun sendEpisodeFeedback(body: EpisodeFeedbackRequestData)

    suspend fun sendCourseFeedback(body: CourseFeedbackRequestData)

    suspend fun sendChatFeedback(body: ChatFeedbackRequestData)

    suspend fun sendNewJourneyItemFeedback(body: NewJourneyItemFeedbackRequestData)
}

/*
 * Declares the suspend-based contract the journey module uses to load journey data in two response
 * shapes, old flow and new flow, and to send item progress, feedback, streak and achievement
 * requests. Only the signatures are fixed here.
 */
package com.alralia.alralia.modules.journey.networking

import com.alralia.alralia.modules.journey.model.JourneyFlowData
import com.alralia.alralia.networking.model.achievements.AchievementsProgressData
import com.alralia.alralia.networking.model.common.OkResponse
import com.alralia.alralia.networking.model.feedbacks.JourneyItemFeedbackRequestData
import com.alralia.alralia.networking.model.feedbacks.NewJourneyItemFeedbackRequestData
import com.alralia.alralia.networking.model.journey.JourneyResponse
import com.alralia.alralia.networking.model.journey.JourneyUpdates
import com.alralia.alralia.networking.model.journey.JourneyWordsProgressRequest
import com.alralia.alralia.networking.model.journey_v4.JourneyResponseV4
import com.alralia.alralia.networking.model.progress.CourseCompletedInfo

/**
 * Every call suspends, so callers need a coroutine scope. A nullable result is null when the
 * request failed.
 */
interface JourneyNetworkingInput {
    /**
     * Returns a different type than the new-flow overloads below, so a caller must branch on the
     * flow in use rather than handle both results in one path.
     */
    suspend fun getJourneysOldFlow(): JourneyResponse?

    suspend fun getJourneysNewFlow(): JourneyResponseV4?

    suspend fun getJourneysNewFlow(sectionId: Int): JourneyResponseV4?

    suspend fun getJourneyFlowVersion(): JourneyFlowData

    /**
     * Item type and state are plain strings, so the compiler checks nothing about their values.
     */
    suspend fun checkJourneyUpdates(
        unitId: Int,
        currentItemType: String,
        currentItemState: String
    ): JourneyUpdates?

    suspend fun saveJourneyV3ItemProgress(itemId: Int, includeTips: Boolean): OkResponse?

    suspend fun checkCourseIsCompleted(courseId: Int): CourseCompletedInfo?

    suspend fun sendJourneyItemFeedback(data: JourneyItemFeedbackRequestData)

    /**
     * Like sendJourneyItemFeedback, this returns Unit, so the null-on-failure rule does not apply
     * and a failure is not visible in the result.
     */
    suspend fun sendNewJourneyItemFeedback(data: NewJourneyItemFeedbackRequestData)

    /**
     * Takes no arguments and returns nothing, so the caller learns nothing about the outcome.
     */
    suspend fun startStreakChallenge()

    suspend fun getAchievementsProgress(): AchievementsProgressData?

    suspend fun saveJourneyWordsState(
        itemId: Int,
        request: JourneyWordsProgressRequest
    ): OkResponse?
}

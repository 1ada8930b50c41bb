/*
 * Wraps the journey endpoints of NetworkApiService so that no Exception from a call reaches the
 * caller. Read methods return the service result, or null when the call throws;
 * getJourneyFlowVersion instead falls back to a fixed JourneyFlowData. Send methods return
 * nothing, and the two feedback senders print the stack trace of a failure. The class keeps only
 * the injected apiService, so its methods need no particular call order.
 */
package com.alralia.alralia.modules.journey.networking

import com.alralia.alralia.modules.journey.model.JourneyFlowData
import com.alralia.alralia.modules.journey.model.JourneyFlowType
import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.achievements.AchievementsProgressData
import com.alralia.alralia.networking.model.common.OkResponse
import com.alralia.alralia.networking.model.feedbacks.JourneyItemFeedbackRequestData
import com.alralia.alralia.networking.model.feedbacks.NewJourneyItemFeedbackRequestData
import com.alralia.alralia.networking.model.journey.JourneyItemProgressRequest
import com.alralia.alralia.networking.model.journey.JourneyResponse
import com.alralia.alralia.networking.model.journey.JourneyUpdates
import com.alralia.alralia.networking.model.journey.JourneyWordsProgressRequest
import com.alralia.alralia.networking.model.journey_v4.JourneyResponseV4
import com.alralia.alralia.networking.model.progress.CourseCompletedInfo

class JourneyNetworking(private val apiService: NetworkApiService) : JourneyNetworkingInput {

    /**
     * A parse failure is caught the same way as a network failure, so both lead to the same
     * fallback value.
     */
    override suspend fun getJourneyFlowVersion(): JourneyFlowData {
        try {
            return JourneyFlowData.parse(model = apiService.getJourneyFlowVersion())
        } catch (e : Exception) {
            // do nothing
        }
        // Reached only when the fetch or JourneyFlowData.parse throws. Both flows are then
        // reported as in use, with the flow type left UNDEFINED.
        return JourneyFlowData(useBothFlows = true, currentFlow = JourneyFlowType.UNDEFINED)
    }

    /**
     * A null result only says the V2 fetch threw; the caller cannot tell which Exception occurred.
     */
    override suspend fun getJourneysOldFlow(): JourneyResponse? {
        try {
            return apiService.getJourneysV2()
        } catch (e : Exception) {
            // do nothing
        }
        return null
    }

    /**
     * Same contract as getJourneysOldFlow, but it reads the V4 journey response.
     */
    override suspend fun getJourneysNewFlow(): JourneyResponseV4? {
        try {
            return apiService.getJourneysV4()
        } catch (e : Exception) {
            // do nothing
        }
        return null
    }

    /**
     * Same as the overload without arguments, but it passes sectionId through to getJourneysV4 by
     * name.
     */
    override suspend fun getJourneysNewFlow(sectionId: Int): JourneyResponseV4? {
        try {
            return apiService.getJourneysV4(sectionId = sectionId)
        } catch (e : Exception) {
            // do nothing
        }
        return null
    }

    /**
     * Returns Unit whether or not the call succeeds, so the caller cannot tell if the challenge
     * started.
     */
    override suspend fun startStreakChallenge() {
        try {
            apiService.startStreakChallenge()
        } catch (e: Exception) {
            // do nothing
        }
    }

    /**
     * Null means the check threw, not that the course is incomplete.
     */
    override suspend fun checkCourseIsCompleted(courseId: Int): CourseCompletedInfo? {
        try {
            return apiService.checkCourseIsCompleted(courseId)
        } catch (e: Exception) {
            // do nothing
        }
        return null
    }

    override suspend fun getAchievementsProgress(): AchievementsProgressData? {
        try {
            return apiService.getAchievementsProgress()
        } catch (e: Exception) {
            // do nothing
        }
        return null
    }

    /**
     * Uses the same null-on-failure contract as a try expression, and passes the three arguments
     * through unchanged.
     */
    override suspend fun checkJourneyUpdates(
        unitId: Int,
        currentItemType: String,
        currentItemState: String
    ): JourneyUpdates? {
        return try {
            apiService.checkJourneyUpdates(
                unitId = unitId,
                currentItemType = currentItemType,
                currentItemState = currentItemState,
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Failures are printed and then swallowed, so the caller still gets no failure signal.
     */
    override suspend fun sendJourneyItemFeedback(data: JourneyItemFeedbackRequestData) {
        try {
            apiService.sendJourneyItemFeedback(body = data)
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    override suspend fun sendNewJourneyItemFeedback(data: NewJourneyItemFeedbackRequestData) {
        try {
            apiService.sendNewJourneyItemFeedback(body = data)
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null OkResponse means the save request threw.
     */
    override suspend fun saveJourneyWordsState(itemId: Int, request: JourneyWordsProgressRequest): OkResponse? {
        try {
            return apiService.saveJourneyWordsState(itemId = itemId, request = request)
        } catch (e: Exception) {
            // do nothing
        }
        return null
    }

    /**
     * The request object is built inside the try, so a throw while building it also yields null.
     * For example, itemId 7 with includeTips false sends JourneyItemProgressRequest(7, false).
     */
    override suspend fun saveJourneyV3ItemProgress(itemId: Int, includeTips: Boolean): OkResponse? {
        try {
            val request = JourneyItemProgressRequest(itemId = itemId, includeTips = includeTips)
            return apiService.saveJourneyV3ItemProgress(body = request)
        } catch (e: Exception) {
            // do nothing
        }
        return null
    }
}

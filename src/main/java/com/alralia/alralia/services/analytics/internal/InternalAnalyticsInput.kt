package com.alralia.alralia.services.analytics.internal

import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel

/**
 * Every call suspends, so it must run inside a coroutine.
 */
interface InternalAnalyticsInput {
    suspend fun changeUserId(token: String)
    suspend fun eventUsersLevel(level: EnglishLevel)
    suspend fun eventChatFinished(quality: Float)
    suspend fun eventPhraseFinished(quality: Float)
    suspend fun eventEpisodeFinished(quality: Float)
    suspend fun experimentAndroidSkipJourneyJan2025(isNew: Boolean)
    suspend fun eventJourneysItemFinished(kind: String)
    suspend fun eventLanguage(language: String)
    /**
     * The only event that returns a result, as FirstLaunchEventResult.
     */
    suspend fun eventFirstLaunch(): InternalAnalytics.FirstLaunchEventResult?
    suspend fun setInstanceId(): Unit

    suspend fun eventOnboardingFinished(): Unit

    suspend fun eventTipFinished(): Unit
    suspend fun eventNotificationEnabled(enabled: Boolean): Unit

    suspend fun getTokenForUserIdChanging(): String?

    suspend fun eventWatchVideoFinished(): Unit

    /**
     * how and why are sent as lists of integer codes, and empty lists are allowed by the type.
     */
    suspend fun eventOnboardingFlowFinished(
        onboardingFlowTime: Long,
        topicsCount: Int,
        strugglesCount: Int,
        strugglesVideosCount: Int,
        name: String,
        how: List<Int>,
        why: List<Int>,
    )

    suspend fun eventCancelSubscriptionView(step: Int)

    suspend fun eventSubscriptionSuccessful(
        paywallTime: Long,
        paywallActivitiesCount: Int,
        paywallSource: String,
    )
}

package com.alralia.alralia.services.analytics.internal_v2

import com.alralia.alralia.services.analytics.internal_v2.model.NewOldTestVariant
import com.alralia.alralia.services.analytics.internal_v2.model.PracticeRateSource
import com.alralia.alralia.services.analytics.internal_v2.model.WordsStartSource

/**
 * Each practice type has a start or open call, then close with completionRate or finish. All of
 * these take practiceSessionId.
 */
interface InternalAnalyticsV2Input {
    suspend fun firstLaunch()
    /**
     * eventVersion, totalCores and screenDiagInch are nullable, so callers can leave out values
     * they could not read.
     */
    suspend fun firstLaunchEventProblem(
        error: Boolean,
        errorMessage: String?,
        eventVersion: Int?,
        totalCores: Int?,
        screenDiagInch: Float?,
    )
    suspend fun onboardingFinished(
        totalTimeSeconds: Float,
        engagementRate: Float,
        age: String?,
        how: Int?,
        userLevel: String,
        preferredPracticeTimeMinutes: Int,
        notificationEnabled: Boolean,
        language: String,
    )
    suspend fun signIn(email: String)
    suspend fun signInTry(email: String)
    suspend fun levelChange(userLevel: String)
    suspend fun languageChange(language: String)
    suspend fun paywallLocale(locale: String)
    /**
     * paywallSessionId appears on both open and close. The close call adds the total time in
     * seconds.
     */
    suspend fun paywallOpen(
        paywallSessionId: String,
        paywallType: String,
    )
    suspend fun paywallClose(
        paywallSessionId: String,
        paywallTotalTimeSeconds: Float,
    )
    suspend fun episodeStart(
        episodeId: Int,
        nonPauseMode: Boolean,
        practiceSessionId: String,
        fromJourney: Boolean,
    )
    suspend fun episodeClose(
        practiceSessionId: String,
        completionRate: Float,
    )
    suspend fun episodeFinish(
        practiceSessionId: String,
        quality: Float,
    )

    suspend fun chatStart(
        id: Int,
        practiceSessionId: String,
        level: String,
        fromJourney: Boolean,
    )
    suspend fun chatClose(
        practiceSessionId: String,
        completionRate: Float,
    )
    suspend fun chatFinish(
        practiceSessionId: String,
        quality: Float,
    )

    suspend fun watchVideoStart(
        id: Int,
        practiceSessionId: String,
        fromJourney: Boolean,
    )
    suspend fun watchVideoClose(
        practiceSessionId: String,
        completionRate: Float,
    )
    suspend fun watchVideoFinish(
        practiceSessionId: String,
    )

    suspend fun freeSpeakingChatStart(
        id: Int,
        practiceSessionId: String,
        fromJourney: Boolean,
    )
    suspend fun freeSpeakingChatClose(
        practiceSessionId: String,
        completionRate: Float,
    )
    suspend fun freeSpeakingChatFinish(
        practiceSessionId: String,
        quality: Float,
    )

    /**
     * phrasePackId and episodeId are both nullable, allowing a pack, an episode or neither.
     */
    suspend fun pronunciationStart(
        phrasePackId: Int?,
        episodeId: Int?,
        practiceSessionId: String,
        fromJourney: Boolean,
    )
    /**
     * The only close call that carries a quality, and that quality may be null.
     */
    suspend fun pronunciationClose(
        practiceSessionId: String,
        completionRate: Float,
        quality: Float?,
    )
    suspend fun pronunciationFinish(
        practiceSessionId: String,
        quality: Float,
    )

    suspend fun tipsOpen(
        ids: List<Int>,
        episodeId: Int?,
        practiceSessionId: String,
        fromJourney: Boolean,
    )
    suspend fun tipsClose(
        practiceSessionId: String,
        completionRate: Float,
    )
    suspend fun tipsFinish(
        practiceSessionId: String,
    )

    suspend fun wordsAddToPractice(
        ids: List<Int>,
    )
    suspend fun wordsStart(
        source: WordsStartSource,
        practiceSessionId: String,
        topicId: Int?,
    )
    suspend fun wordsClose(
        practiceSessionId: String,
        completionRate: Float,
    )
    suspend fun wordsFinish(
        practiceSessionId: String,
        quality: Float,
        wordsLearnedIds: List<Int>,
    )
    /**
     * rate, journeyItemId and journeyPracticeType may be null.
     */
    suspend fun practiceRate(
        source: PracticeRateSource,
        rate: Int?,
        journeyItemId: Int?,
        journeyPracticeType: String?,
    )
    suspend fun pressInvite()
    suspend fun wordAlgoTest(
        model: NewOldTestVariant,
        skipRate: Float,
    )

    suspend fun faqListOpen()
    suspend fun faqTopicOpen(topicId: Int)
}

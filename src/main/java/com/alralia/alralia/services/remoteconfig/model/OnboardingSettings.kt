/*
 * Groups onboarding episode and wizard identifiers plus a seek time; every field has a default, so
 * absent values become empty strings or zero.
 */
package com.alralia.alralia.services.remoteconfig.model

import androidx.annotation.Keep

@Keep
data class OnboardingSettings(
    val onboardingEpisodeID: String = "",
    val reviewEpisodeID: String = "",
    val permissionsWizardID: String = "",
    val prepareReviewWizardID: String = "",
    val startPracticeWizardID: String = "",
    val timeToSeek: Int = 0,
)

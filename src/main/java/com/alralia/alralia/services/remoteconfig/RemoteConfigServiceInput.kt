/*
 * Contract for reading remote settings: fetch refreshes the stored values, and the getters read
 * them synchronously without suspending. Callers that need fresh values call fetch first and read
 * only after it returns.
 */
package com.alralia.alralia.services.remoteconfig

import com.alralia.alralia.services.remoteconfig.model.FreeSpeakingConfig
import com.alralia.alralia.services.remoteconfig.model.GuidedSpeakingConfig
import com.alralia.alralia.services.remoteconfig.model.OnboardingSettings
import com.alralia.alralia.services.remoteconfig.model.PronunciationModelSettings
import com.alralia.alralia.services.remoteconfig.model.PronunciationSettings
import com.alralia.alralia.services.remoteconfig.model.UpdateStatus
import com.alralia.alralia.services.remoteconfig.model.VideoPracticeWizardSpeedSettings

interface RemoteConfigServiceInput {
    /**
     * Suspends until the refresh ends; in RemoteConfigService it returns normally even when the
     * fetch fails, leaving earlier values in place.
     */
    suspend fun fetch()

    fun getUpdateStatus(): UpdateStatus

    fun getPaywallCongratulationUrl(): String

    fun getRecentMaxCount(): Long

    fun getAbTest8(): Boolean

    fun getPronunciationSettings(): PronunciationSettings

    fun getOnboardingSettings(): OnboardingSettings

    fun getPronunciationModelSettings(): PronunciationModelSettings

    fun getVideoPracticeWizardSpeedSettings(): VideoPracticeWizardSpeedSettings

    fun getAndroidPronunciationServers(): List<String>

    fun getGuidedSpeakingConfig(): GuidedSpeakingConfig

    fun getFreeSpeakingConfig(): FreeSpeakingConfig

    fun showLongSubscribeButtonText(): Boolean
}

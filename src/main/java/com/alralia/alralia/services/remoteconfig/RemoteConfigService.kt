/*
 * Reads app settings from Firebase Remote Config: fetch pulls and activates server values, and
 * each getter then reads one key from the activated set. Scalar keys go straight to getString,
 * getLong or getBoolean, while the settings keys hold JSON text that is parsed into model objects.
 * When a JSON key is empty or cannot be parsed, the getter returns a fallback instead of throwing,
 * so callers get a usable value whether or not a fetch has succeeded.
 */
package com.alralia.alralia.services.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.alralia.alralia.services.remoteconfig.model.FreeSpeakingConfig
import com.alralia.alralia.services.remoteconfig.model.GuidedSpeakingConfig
import com.alralia.alralia.services.remoteconfig.model.OnboardingSettings
import com.alralia.alralia.services.remoteconfig.model.PronunciationModelSettings
import com.alralia.alralia.services.remoteconfig.model.PronunciationSettings
import com.alralia.alralia.services.remoteconfig.model.UpdateStatus
import com.alralia.alralia.services.remoteconfig.model.VideoPracticeWizardSpeedSettings
import kotlinx.coroutines.tasks.await
import org.json.JSONArray
import org.json.JSONObject

class RemoteConfigService : RemoteConfigServiceInput {
    /**
     * Every getter reads the values this instance has activated, so results change only after
     * fetch activates a new set.
     */
    private val remoteConfig = FirebaseRemoteConfig.getInstance()

    /**
     * A zero interval means each fetch call goes to the server rather than being served from a
     * cached fetch; the task returned by setConfigSettingsAsync is not awaited here.
     */
    init {
        val configSettings =
            FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(0)
                .build()
        remoteConfig.setConfigSettingsAsync(configSettings)
    }

    override suspend fun fetch() {
        try {
            // Suspends until both fetch and activation finish; any exception is caught so fetch
            // returns normally, and callers cannot tell whether new values arrived.
            remoteConfig.fetchAndActivate().await()
        } catch (e: Exception) {
            // A failed fetch keeps the previously active values.
        }
    }

    override fun getUpdateStatus(): UpdateStatus {
        // Firebase returns an empty string for a key it does not have, so both versions can be
        // empty before any value is activated.
        val minimalVersion = remoteConfig.getString(MINIMAL_VERSION)
        val newestVersion = remoteConfig.getString(NEWEST_VERSION)
        return UpdateStatus(minimalVersion, newestVersion)
    }

    override fun getPaywallCongratulationUrl(): String {
        return remoteConfig.getString(PAYWALL_CONGRATULATION)
    }

    override fun getRecentMaxCount(): Long {
        // Firebase returns 0 when this key is missing.
        return remoteConfig.getLong(RECENT_MAX_COUNT)
    }

    override fun getAbTest8(): Boolean {
        // False when the key is missing from the active config.
        return remoteConfig.getBoolean(AB_TEST_8_ANDROID)
    }

    override fun getPronunciationSettings(): PronunciationSettings {
        val jsonString = remoteConfig.getString(PRONUNCIATION_SETTINGS)
        // The empty check skips parsing when the key is unset; malformed JSON or any missing field
        // throws inside the try, and the whole object falls back to the no-argument defaults, so
        // server and default values are never mixed.
        if (jsonString.isNotEmpty()) {
            try {
                val json = JSONObject(jsonString)
                // Every field is required: a JSON such as
                // {"endOfSpeechTimeout":1500,"phonemesPerSecond":12,"sensitivity":3} lacks
                // beginnerSensitivity, so getInt throws and the defaults below are returned.
                return PronunciationSettings(
                    endOfSpeechTimeout = json.getLong("endOfSpeechTimeout"),
                    phonemesPerSecond = json.getInt("phonemesPerSecond"),
                    sensitivity = json.getInt("sensitivity"),
                    beginnerSensitivity = json.getInt("beginnerSensitivity"),
                )
            } catch (e: Exception) {
            }
        }
        return PronunciationSettings()
    }

    override fun getOnboardingSettings(): OnboardingSettings {
        val jsonString = remoteConfig.getString(ONBOARDING_SETTINGS)
        if (jsonString.isNotEmpty()) {
            try {
                val json = JSONObject(jsonString)
                // All six fields must be present; getInt also accepts a numeric string such as "5"
                // for timeToSeek.
                return OnboardingSettings(
                    onboardingEpisodeID = json.getString("onboardingEpisodeID"),
                    reviewEpisodeID = json.getString("reviewEpisodeID"),
                    permissionsWizardID = json.getString("permissionsWizardID"),
                    prepareReviewWizardID = json.getString("prepareReviewWizardID"),
                    startPracticeWizardID = json.getString("startPracticeWizardID"),
                    timeToSeek = json.getInt("timeToSeek"),
                )
            } catch (e: Exception) {
            }
        }
        return OnboardingSettings()
    }

    override fun getPronunciationModelSettings(): PronunciationModelSettings {
        val jsonString = remoteConfig.getString(PRONUNCIATION_MODEL_SETTINGS)
        if (jsonString.isNotEmpty()) {
            try {
                val json = JSONObject(jsonString)
                // version, key and downloadUrl are read together, so if any one is absent the
                // whole setting reverts to its defaults.
                return PronunciationModelSettings(
                    version = json.getInt("version"),
                    key = json.getString("key"),
                    downloadUrl = json.getString("downloadUrl"),
                )
            } catch (e: Exception) {
            }
        }
        return PronunciationModelSettings()
    }

    override fun getVideoPracticeWizardSpeedSettings(): VideoPracticeWizardSpeedSettings {
        val jsonString = remoteConfig.getString(VIDEO_PRACTICE_WIZARD_SPEED_SETTINGS)
        if (jsonString.isNotEmpty()) {
            try {
                val json = JSONObject(jsonString)
                return VideoPracticeWizardSpeedSettings(
                    wordsCountInPhraseToCountIt = json.getInt("wordsCountInPhraseToCountIt"),
                    phrasesCountToShowWizardAfter = json.getInt("phrasesCountToShowWizardAfter"),
                    countOfPossibleShows = json.getInt("countOfPossibleShows"),
                )
            } catch (e: Exception) {
            }
        }
        return VideoPracticeWizardSpeedSettings()
    }

    override fun getAndroidPronunciationServers(): List<String> {
        val jsonString = remoteConfig.getString(ANDROID_PRONUNCIATION_SERVERS)
        if (jsonString.isNotEmpty()) {
            try {
                // The value must be a JSON array at the top level; an object such as {"a":1}
                // throws and yields an empty list.
                val jsonArray = JSONArray(jsonString)
                val servers = mutableListOf<String>()
                // Elements are copied in order, so ["s1","s2"] gives [s1, s2]; a failure partway
                // drops the entries already added, because control falls through to the empty
                // list.
                for (i in 0 until jsonArray.length()) {
                    servers.add(jsonArray.getString(i))
                }
                return servers
            } catch (e: Exception) {
            }
        }
        return emptyList()
    }

    override fun getGuidedSpeakingConfig(): GuidedSpeakingConfig {
        val jsonString = remoteConfig.getString(GUIDED_SPEAKING_CONFIG)
        if (jsonString.isNotEmpty()) {
            try {
                val json = JSONObject(jsonString)
                // The JSON number is read as a double and narrowed, so 0.75 becomes 0.75f; this
                // key is snake_case, unlike the camelCase keys of the earlier settings.
                return GuidedSpeakingConfig(
                    similaritySensitivity = json.getDouble("similarity_sensitivity").toFloat(),
                )
            } catch (e: Exception) {
            }
        }
        // Fallback used when the key is empty or parsing fails.
        return GuidedSpeakingConfig(0.5f)
    }

    override fun getFreeSpeakingConfig(): FreeSpeakingConfig {
        val jsonString = remoteConfig.getString(FREE_SPEAKING_CONFIG)
        if (jsonString.isNotEmpty()) {
            try {
                val json = JSONObject(jsonString)
                return FreeSpeakingConfig(
                    maxRecordingDurationMs = json.getInt("max_recording_duration_ms"),
                )
            } catch (e: Exception) {
                // Only this parser prints the failure before falling back to 15000.
                e.printStackTrace()
            }
        }
        return FreeSpeakingConfig(15000)
    }

    override fun showLongSubscribeButtonText(): Boolean {
        return remoteConfig.getBoolean(ANDROID_SHOW_LONG_SUBSCRIBE_BUTTON_TEXT)
    }

    /**
     * Remote Config parameter keys; a getter returns its fallback or the library default when its
     * key is not in the active config.
     */
    companion object {
        private const val MINIMAL_VERSION = "minimal_version"
        private const val NEWEST_VERSION = "newest_version"
        private const val PAYWALL_CONGRATULATION = "paywall_congratulation"
        private const val RECENT_MAX_COUNT = "recent_max_count"
        private const val AB_TEST_8_ANDROID = "ab_test_8_android"
        private const val PRONUNCIATION_SETTINGS = "pronunciation_settings"
        private const val ONBOARDING_SETTINGS = "onboarding_settings"
        private const val PRONUNCIATION_MODEL_SETTINGS = "pronunciation_model_settings"
        private const val VIDEO_PRACTICE_WIZARD_SPEED_SETTINGS = "video_practice_wizard_speed_settings"
        private const val ANDROID_PRONUNCIATION_SERVERS = "android_pronunciation_servers"
        private const val GUIDED_SPEAKING_CONFIG = "guided_speaking_config"
        private const val FREE_SPEAKING_CONFIG = "free_speaking_config"
        private const val ANDROID_SHOW_LONG_SUBSCRIBE_BUTTON_TEXT = "android_show_long_subscribe_button_text"
    }
}

/*
 * Reports app analytics events to a backend through a Retrofit service built once and shared by
 * every instance. Each public method builds a small properties object and hands it to sendEvent.
 * sendEvent wraps it with the event kind's enum name and posts it to the analytics endpoint.
 * Device and locale facts are read once, when the companion object is initialized. The HTTP
 * client, Retrofit and service objects are created lazily on first use. Every public method checks
 * isDebugMode first, and most of them swallow network failures. eventFirstLaunch instead reports
 * the outcome in a FirstLaunchEventResult.
 */
package com.alralia.alralia.services.analytics.internal

import android.content.Context
import android.content.res.Resources
import android.os.Build
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase
import com.google.gson.annotations.SerializedName
import com.alralia.alralia.helpers.DeviceInfoUtils
import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.networking.model.common.OkResponse
import java.lang.ref.WeakReference
import java.util.Calendar
import kotlinx.coroutines.tasks.await
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The context is held weakly and only eventFirstLaunch reads it. If the context has been collected
 * by then, that method returns an error result instead of sending anything.
 */
class InternalAnalytics(private val context: WeakReference<Context>) :
    InternalAnalyticsInput {

    companion object {
        /**
         * Because this is false, the guard at the top of each override never returns early. If it
         * were true, eventFirstLaunch and getTokenForUserIdChanging would return null and every
         * other override would return without a request.
         */
        private val isDebugMode = false
        /**
         * 1000 * 60 * 60 * 24 = 86,400,000 ms, which is one day. The first-launch event is sent
         * only while the Firebase account is younger than this.
         */
        private const val MAX_TIME_FROM_CREATION_DATE_MILLIS: Long =
            1000 /*millis*/ * 60 /*second*/ * 60 /*minute*/ * 24 /*hours*/
        /**
         * These values are read once, when the companion is first initialized, and then reused by
         * every first-launch event.
         */
        private val osVersion = Build.VERSION.RELEASE
        private val deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}"
        /**
         * Takes the first system locale as a language tag and swaps hyphens for underscores, so
         * "en-US" becomes "en_US". Any exception here falls back to an empty string.
         */
        private val locale = try {
            Resources.getSystem().configuration.locales[0].toLanguageTag().replace("-", "_")
        } catch (e: Exception) {
            ""
        }
        /**
         * Returns null when there is no signed-in user or no metadata. eventFirstLaunch turns that
         * null into the "Firebase User problem" error.
         */
        private fun getUserCreationDateMillis() =
            FirebaseAuth.getInstance().currentUser?.metadata?.creationTimestamp

        /**
         * Built on first access and then shared through the companion by all InternalAnalytics
         * instances.
         */
        internal val httpClient: OkHttpClient by lazy {
            internalAnalyticsHttpClientLambda()
        }
        internal val retrofit: Retrofit by lazy {
            internalAnalyticsRetrofitLambda()
        }
        /**
         * Created from the shared retrofit on first use, so the first request also pays for
         * building the client and Retrofit.
         */
        private val service by lazy {
            retrofit.create(Service::class.java)
        }
    }

    /**
     * sendEvent returns Unit, so any response body from the analytics endpoint is ignored. The
     * other endpoints decode their bodies into the given response types.
     */
    internal interface Service {
        @POST("/api/v1/analytics")
        suspend fun sendEvent(@Body body: RequestBody)

        @POST("/api/v1/instance_id")
        suspend fun instanceId(@Body request: InstanceIdRequest): OkResponse

        @GET("/api/v1/change_id")
        suspend fun requestTokenForUserIdChanging(): IdChangingResponse

        @POST("/api/v1/change_id")
        suspend fun changeUserId(@Body request: IdChangingRequest): OkResponse

        @POST("/api/v1/experiments")
        suspend fun pushExperiment(@Body request: ExperimentRequest): OkResponse
    }

    /**
     * Each constant's name is sent verbatim as the event string, so renaming a constant changes
     * what the backend receives. PRACTICE_FINISHED is shared by five practice kinds, which are
     * told apart by their "kind" property.
     */
    private enum class EventKind {
        APPLICATION_FIRST_LAUNCH_V2,
        APPLICATION_FIRST_LAUNCH_V3,
        LANGUAGE,
        NOTIFICATION_ENABLED,
        USER_LEVEL,
        ONBOARDING_FINISHED,
        JOURNEYS_ITEM_FINISHED,
        PRACTICE_FINISHED,
        ONBOARDING_FLOW_FINISHED,
        SUBSCRIPTION_SUCCESSFUL,
        CANCEL_SUBSCRIPTION_VIEW;
    }

    private data class FirstLaunchV2Properties(
        val locale: String,
        @SerializedName("os_version") val osVersion: String,
        @SerializedName("device_model") val deviceModel: String,
        @SerializedName("timezone_offset_millis") val timezoneOffsetMillis: Int,
    )

    private data class FirstLaunchV3Properties(
        val locale: String,
        @SerializedName("os_version") val osVersion: String,
        @SerializedName("device_model") val deviceModel: String,
        @SerializedName("timezone_offset_millis") val timezoneOffsetMillis: Int,
        @SerializedName("total_cores") val totalCores: Int,
        @SerializedName("screen_diag_inch") val screenDiagInch: Float
    )

    private data class NotificationEnabledProperties(
        @SerializedName("notification_enabled") val notificationEnabled: Boolean,
    )

    private data class LanguageRequest(val language: String)

    private data class UsersLevelProperties(
        @SerializedName("users_level") val usersLevel: String,
    )

    private data class JourneysItemFinishedProperties(
        @SerializedName("items_type") val itemsType: String,
    )

    /**
     * The kind field has a default, so callers only pass quality. The tip and watch-video events
     * leave quality null.
     */
    private data class TipFinishedProperties(
        val kind: String = "TIP",
        val quality: Float? = null,
    )

    private data class EpisodeFinishedProperties(
        val kind: String = "EPISODE",
        val quality: Float,
    )

    private data class WatchVideoFinishedProperties(
        val kind: String = "WATCH_VIDEO",
        val quality: Float? = null,
    )

    private data class PhraseFinishedProperties(
        val kind: String = "PHRASE",
        val quality: Float,
    )

    private data class ChatFinishedProperties(
        val kind: String = "CHAT",
        val quality: Float,
    )

    internal data class InstanceIdRequest(@SerializedName("instance_id") val instanceId: String)

    internal data class IdChangingResponse(val token: String)

    internal data class IdChangingRequest(val token: String)

    internal data class ExperimentRequest(
        @SerializedName("event_name") val eventName: String,
        @SerializedName("case_key") val caseKey: String,
    )

    /**
     * properties is typed Any, so any of the properties classes, or the empty map, can be attached
     * to one event name.
     */
    internal data class RequestBody(val event: String, val properties: Any)

    /**
     * Returned to the caller of eventFirstLaunch. A V2 send that succeeds gives error = false with
     * eventVersion 2, while a V3 send that succeeds gives null.
     */
    data class FirstLaunchEventResult(
        val error: Boolean,
        val errorMessage: String? = null,
        val eventVersion: Int? = null,
        val totalCores: Int? = null,
        val screenDiagInch: Float? = null,
    )

    private data class OnboardingFlowFinishedProperties(
        @SerializedName("onboarding_flow_time") val onboardingFlowTime: Long,
        @SerializedName("topics_count") val topicsCount: Int,
        @SerializedName("struggles_count") val strugglesCount: Int,
        @SerializedName("struggles_videos_count") val strugglesVideosCount: Int,
        val name: String,
        val how: List<Int>,
        val why: List<Int>,
    )

    private data class SubscriptionSuccessfulProperties(
        @SerializedName("paywall_time") val paywallTime: Long,
        @SerializedName("paywall_activities_count") val paywallActivitiesCount: Int,
        @SerializedName("paywall_source") val paywallSource: String,
    )

    private data class CancelSubscriptionViewProperties(
        val step: Int,
    )

    /**
     * Checks the account age, then the context, then reads device info. It sends V2 or V3
     * depending on whether screen and CPU data are usable. Each failure along the way returns an
     * error result with a reason.
     */
    override suspend fun eventFirstLaunch(): FirstLaunchEventResult? {
        if (isDebugMode) return null

        return when (val milliseconds = getUserCreationDateMillis()) {
            null -> FirstLaunchEventResult(error = true, errorMessage = "Firebase User problem")
            else -> when {
                // For example, an account created two hours ago gives 7,200,000 ms, which is
                // within the limit, so the event proceeds. One created two days ago gives
                // 172,800,000 ms, which exceeds the limit and returns an error.
                System.currentTimeMillis() - milliseconds > MAX_TIME_FROM_CREATION_DATE_MILLIS -> {
                    FirstLaunchEventResult(
                        error = true,
                        errorMessage = "MAX_TIME_FROM_CREATION_DATE_MILLIS exceeded",
                    )
                }
                else -> {
                    val context = context.get() ?: return FirstLaunchEventResult(error = true, errorMessage = "context is null")

                    // Any exception while reading screen, CPU or time-zone data ends the method
                    // with the exception's message, before any request is made.
                    val (screenDiagInch, totalCores, timeZoneOffset) = try {
                        val deviceInfo = DeviceInfoUtils(context)
                        val screenDiagInch = deviceInfo.getScreenDiagonalInInches()
                        val coreCount = deviceInfo.getCpuCoresInfo().size
                        // rawOffset ignores daylight saving, so a UTC+3 zone gives 10,800,000
                        // whatever the season.
                        val timeZoneOffset = Calendar.getInstance().timeZone.rawOffset
                        Triple(first = screenDiagInch, second = coreCount, third = timeZoneOffset)
                    } catch (exception: Exception) {
                        return FirstLaunchEventResult(error = true, errorMessage = exception.message)
                    }

                    try {
                        when {
                            // Without screen or CPU info the older V2 event is sent
                            screenDiagInch == 0f || totalCores <= 0 -> {
                                sendEvent(
                                    EventKind.APPLICATION_FIRST_LAUNCH_V2,
                                    FirstLaunchV2Properties(
                                        locale = locale,
                                        osVersion = osVersion,
                                        deviceModel = deviceModel,
                                        timezoneOffsetMillis = timeZoneOffset,
                                    )
                                )
                                // The measured core count and diagonal are returned so the caller
                                // can see which value caused the fallback to V2.
                                return FirstLaunchEventResult(error = false, eventVersion = 2, totalCores = totalCores, screenDiagInch = screenDiagInch)
                            }

                            else -> {
                                val properties = FirstLaunchV3Properties(
                                    locale = locale,
                                    osVersion = osVersion,
                                    deviceModel = deviceModel,
                                    timezoneOffsetMillis = timeZoneOffset,
                                    totalCores = totalCores,
                                    screenDiagInch = screenDiagInch,
                                )

                                sendEvent(
                                    EventKind.APPLICATION_FIRST_LAUNCH_V3,
                                    properties,
                                )

                                // A V3 success returns null, the same as the debug early return,
                                // so the caller cannot tell those two cases apart from the result.
                                return null
                            }
                        }
                    } catch (exception: Exception) {
                        // The event version is recomputed with the same test as the branch above,
                        // so the error names the version whose send failed.
                        return FirstLaunchEventResult(error = true, errorMessage = exception.message, eventVersion = if (screenDiagInch == 0f || totalCores <= 0) 2 else 3, totalCores = totalCores, screenDiagInch = screenDiagInch)
                    }
                }
            }
        }
    }

    override suspend fun setInstanceId() {
        if (isDebugMode) return

        try {
            // await suspends until the Firebase task completes. A failed task throws here and is
            // caught below.
            val instanceId: String? = Firebase.analytics.appInstanceId.await()
            // A null or empty ID is skipped and no request is made.
            if (!instanceId.isNullOrEmpty()) {
                service.instanceId(InstanceIdRequest(instanceId))
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override suspend fun eventNotificationEnabled(enabled: Boolean) {
        if (isDebugMode) return

        try {
            // Send failures are discarded, so the caller never sees a network exception from this
            // event. The other event methods below follow the same pattern.
            sendEvent(
                EventKind.NOTIFICATION_ENABLED,
                NotificationEnabledProperties(notificationEnabled = enabled)
            )
        } catch (_: Exception) {
            // ignored
        }
    }

    override suspend fun eventLanguage(language: String) {
        if (isDebugMode) return

        try {
            sendEvent(EventKind.LANGUAGE, LanguageRequest(language))
        } catch (_: Exception) {
            // ignored
        }
    }

    override suspend fun eventUsersLevel(level: EnglishLevel) {
        if (isDebugMode) return

        try {
            sendEvent(
                EventKind.USER_LEVEL,
                UsersLevelProperties(usersLevel = level.name),
            )
        } catch (_: Exception) {
            // ignored
        }
    }

    override suspend fun eventOnboardingFinished() {
        if (isDebugMode) return

        try {
            // An empty map is sent so the properties field still serializes, as an empty JSON
            // object.
            sendEvent(EventKind.ONBOARDING_FINISHED, emptyMap<String, Unit>())
        } catch (_: Exception) {
            // ignored
        }
    }

    override suspend fun eventJourneysItemFinished(kind: String) {
        if (isDebugMode) return

        try {
            sendEvent(
                EventKind.JOURNEYS_ITEM_FINISHED,
                JourneysItemFinishedProperties(itemsType = kind),
            )
        } catch (_: Exception) {
            // ignored
        }
    }

    override suspend fun eventTipFinished() {
        if (isDebugMode) return

        try {
            // The tip and watch-video events send no quality value.
            sendEvent(EventKind.PRACTICE_FINISHED, TipFinishedProperties())
        } catch (_: Exception) {
            // ignored
        }
    }

    override suspend fun eventEpisodeFinished(quality: Float) {
        if (isDebugMode) return

        try {
            sendEvent(
                EventKind.PRACTICE_FINISHED,
                EpisodeFinishedProperties(quality = quality),
            )
        } catch (_: Exception) {
            // ignored
        }
    }

    override suspend fun eventWatchVideoFinished() {
        if (isDebugMode) return

        try {
            sendEvent(EventKind.PRACTICE_FINISHED, WatchVideoFinishedProperties())
        } catch (_: Exception) {
            // ignored
        }
    }

    override suspend fun eventPhraseFinished(quality: Float) {
        if (isDebugMode) return

        try {
            sendEvent(
                EventKind.PRACTICE_FINISHED,
                PhraseFinishedProperties(quality = quality),
            )
        } catch (_: Exception) {
            // ignored
        }
    }

    override suspend fun eventChatFinished(quality: Float) {
        if (isDebugMode) return

        try {
            sendEvent(
                EventKind.PRACTICE_FINISHED,
                ChatFinishedProperties(quality = quality),
            )
        } catch (_: Exception) {
            // ignored
        }
    }

    override suspend fun getTokenForUserIdChanging(): String? {
        if (isDebugMode) return null

        return try {
            // Any exception, including a failure to decode the response, yields null instead of a
            // token.
            service.requestTokenForUserIdChanging().token
        } catch (_: Exception) {
            null
        }
    }

    override suspend fun changeUserId(token: String) {
        if (isDebugMode) return

        try {
            // The token is posted unchanged. Errors are printed and not rethrown, so the caller
            // gets no signal that the change failed.
            service.changeUserId(IdChangingRequest(token))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override suspend fun experimentAndroidSkipJourneyJan2025(isNew: Boolean) {
        if (isDebugMode) return

        try {
            // The event name is fixed. isNew picks "new_flow" and false picks "old_flow".
            service.pushExperiment(
                ExperimentRequest(
                    eventName = "android_skip_journey_jan_2025",
                    caseKey = if (isNew) "new_flow" else "old_flow",
            ))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override suspend fun eventOnboardingFlowFinished(
        onboardingFlowTime: Long,
        topicsCount: Int,
        strugglesCount: Int,
        strugglesVideosCount: Int,
        name: String,
        how: List<Int>,
        why: List<Int>
    ) {
        if (isDebugMode) return

        try {
            sendEvent(
                EventKind.ONBOARDING_FLOW_FINISHED,
                OnboardingFlowFinishedProperties(onboardingFlowTime, topicsCount, strugglesCount, strugglesVideosCount, name, how, why),
            )
        } catch (_: Exception) {
            // ignored
        }
    }

    override suspend fun eventSubscriptionSuccessful(
        paywallTime: Long,
        paywallActivitiesCount: Int,
        paywallSource: String
    ) {
        if (isDebugMode) return

        try {
            sendEvent(
                EventKind.SUBSCRIPTION_SUCCESSFUL,
                SubscriptionSuccessfulProperties(paywallTime, paywallActivitiesCount, paywallSource),
            )
        } catch (_: Exception) {
            // ignored
        }
    }

    override suspend fun eventCancelSubscriptionView(step: Int) {
        if (isDebugMode) return

        try {
            sendEvent(
                EventKind.CANCEL_SUBSCRIPTION_VIEW,
                CancelSubscriptionViewProperties(step),
            )
        } catch (_: Exception) {
            // ignored
        }
    }

    /**
     * Does not catch exceptions. Each caller's own try block decides what happens when the request
     * fails.
     */
    private suspend fun sendEvent(event: EventKind, request: Any) {
        service.sendEvent(RequestBody(event.name, request))
    }
}

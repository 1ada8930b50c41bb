/*
 * Builds and sends analytics events over HTTP. Each public method maps one user action to an
 * EventKind and a properties object, then calls the private sendEvent overload, which lowercases
 * the kind's name and passes it to the companion's sendEvent. That companion method wraps the
 * properties in a RequestBody together with device, application and user details, then POSTs it
 * through a Retrofit service that is built lazily on first use. The session id, application info
 * and user info are computed once per process and shared by every instance, while device details
 * are gathered again for each event.
 */
package com.alralia.alralia.services.analytics.internal_v2

import android.content.Context
import android.content.res.Resources
import android.os.Build
import com.google.gson.GsonBuilder
import com.alralia.alralia.helpers.DeviceInfoUtils
import com.alralia.alralia.networking.TokenAuthenticator
import com.alralia.alralia.networking.TokenInterceptor
import com.alralia.alralia.services.analytics.internal_v2.model.ApplicationInfo
import com.alralia.alralia.services.analytics.internal_v2.model.ChatCloseProperties
import com.alralia.alralia.services.analytics.internal_v2.model.ChatFinishProperties
import com.alralia.alralia.services.analytics.internal_v2.model.ChatStartProperties
import com.alralia.alralia.services.analytics.internal_v2.model.DeviceInfo
import com.alralia.alralia.services.analytics.internal_v2.model.EpisodeCloseProperties
import com.alralia.alralia.services.analytics.internal_v2.model.EpisodeFinishProperties
import com.alralia.alralia.services.analytics.internal_v2.model.EpisodeStartMode
import com.alralia.alralia.services.analytics.internal_v2.model.EpisodeStartProperties
import com.alralia.alralia.services.analytics.internal_v2.model.EventKind
import com.alralia.alralia.services.analytics.internal_v2.model.FaqTopicOpenProperties
import com.alralia.alralia.services.analytics.internal_v2.model.FirstLaunchEventProblemProperties
import com.alralia.alralia.services.analytics.internal_v2.model.FreeSpeakingChatCloseProperties
import com.alralia.alralia.services.analytics.internal_v2.model.FreeSpeakingChatFinishProperties
import com.alralia.alralia.services.analytics.internal_v2.model.FreeSpeakingChatStartProperties
import com.alralia.alralia.services.analytics.internal_v2.model.LanguageChangeProperties
import com.alralia.alralia.services.analytics.internal_v2.model.LevelChangeProperties
import com.alralia.alralia.services.analytics.internal_v2.model.NewOldTestVariant
import com.alralia.alralia.services.analytics.internal_v2.model.OnboardingFinishedProperties
import com.alralia.alralia.services.analytics.internal_v2.model.PaywallCloseProperties
import com.alralia.alralia.services.analytics.internal_v2.model.PaywallLocaleProperties
import com.alralia.alralia.services.analytics.internal_v2.model.PaywallOpenProperties
import com.alralia.alralia.services.analytics.internal_v2.model.PracticeRateProperties
import com.alralia.alralia.services.analytics.internal_v2.model.PracticeRateSource
import com.alralia.alralia.services.analytics.internal_v2.model.PronunciationCloseProperties
import com.alralia.alralia.services.analytics.internal_v2.model.PronunciationFinishProperties
import com.alralia.alralia.services.analytics.internal_v2.model.PronunciationStartProperties
import com.alralia.alralia.services.analytics.internal_v2.model.RequestBody
import com.alralia.alralia.services.analytics.internal_v2.model.SignInProperties
import com.alralia.alralia.services.analytics.internal_v2.model.TipsCloseProperties
import com.alralia.alralia.services.analytics.internal_v2.model.TipsFinishProperties
import com.alralia.alralia.services.analytics.internal_v2.model.TipsOpenProperties
import com.alralia.alralia.services.analytics.internal_v2.model.UserInfo
import com.alralia.alralia.services.analytics.internal_v2.model.WatchVideoCloseProperties
import com.alralia.alralia.services.analytics.internal_v2.model.WatchVideoFinishProperties
import com.alralia.alralia.services.analytics.internal_v2.model.WatchVideoStartProperties
import com.alralia.alralia.services.analytics.internal_v2.model.WordAlgoTestProperties
import com.alralia.alralia.services.analytics.internal_v2.model.WordsAddToPracticeProperties
import com.alralia.alralia.services.analytics.internal_v2.model.WordsCloseProperties
import com.alralia.alralia.services.analytics.internal_v2.model.WordsFinishProperties
import com.alralia.alralia.services.analytics.internal_v2.model.WordsStartProperties
import com.alralia.alralia.services.analytics.internal_v2.model.WordsStartSource
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Holds the Context only through a WeakReference, so keeping this object does not keep the Context
 * alive. If the Context has been collected, events are still sent, but with default device fields.
 * Every method is suspend and must be called from a coroutine.
 */
class InternalAnalyticsV2(private val context: WeakReference<Context>): InternalAnalyticsV2Input {

    /**
     * State here belongs to the class, not to an instance. Two InternalAnalyticsV2 objects share
     * one session id, one HTTP client and one Retrofit service.
     */
    companion object {

        /**
         * When true, the companion sendEvent returns before doing any work, so no event is built
         * or sent.
         */
        private val isDebugMode = false
        /**
         * Created once, when the companion is first initialized. It stays the same for every event
         * until the process ends, and a new process gets a new value.
         */
        private val appSessionId = UUID.randomUUID().toString()
        private val applicationInfo = ApplicationInfo("10.5.0", "429")
        /**
         * Evaluated once per process, so a later change of system locale or time zone is not
         * reflected until restart.
         */
        private val userInfo = run {
            var androidLanguageTag = ""
            // If reading the system locale throws, for example because the locale list is empty,
            // the exception is swallowed and the tag stays an empty string.
            try {
                // Example: the tag "en-US" is sent as "en_US". Every hyphen is replaced, so
                // "zh-Hant-TW" becomes "zh_Hant_TW".
                androidLanguageTag =
                    Resources.getSystem().configuration.locales[0].toLanguageTag().replace("-", "_")
            } catch (_: Exception) { }
            // rawOffset is in milliseconds and does not include daylight saving time. For UTC+3,
            // 10800000 / 1000 gives 10800. Integer division drops any fraction of a second.
            val timeZoneOffsetSeconds = (Calendar.getInstance()
                .timeZone.rawOffset / 1000)
            UserInfo(androidLanguageTag, timeZoneOffsetSeconds)
        }

        /**
         * Built on the first request, not when the class loads. The 2-minute connect, read and
         * write limits bound how long a single sendEvent call can suspend. TokenInterceptor and
         * TokenAuthenticator apply to every analytics request.
         */
        private val httpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .addInterceptor(TokenInterceptor())
                .authenticator(TokenAuthenticator())
                .build()
        }

        /**
         * The base URL comes from a JVM system property, with the given default when the property
         * is unset. serializeNulls makes Gson write null properties as explicit JSON nulls; by
         * default Gson leaves those fields out.
         */
        private val retrofit by lazy {
            Retrofit.Builder()
                .baseUrl(System.getProperty("alralia.analytics.v2.url", "https://analytics-host.example:88"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().serializeNulls().create()))
                .build()
        }

        /**
         * Forcing this lazy value also forces retrofit, and through it httpClient. The first event
         * therefore pays the setup cost for the whole chain.
         */
        private val service by lazy { retrofit.create(Service::class.java) }

        /**
         * Takes the event name already converted to its wire form, plus any properties object that
         * Gson can serialize. Only the network call is inside the try. An exception thrown while
         * gathering device info or building the body reaches the caller.
         */
        private suspend fun sendEvent(context: WeakReference<Context>, eventV2: String, properties: Any?) {
            // This check comes before reading Build or the Context, so debug mode costs nothing
            // per event.
            if (isDebugMode) return

            // Build fields are static and available without a Context, so these three values are
            // always filled in.
            val brand = Build.MANUFACTURER
            val productModel = Build.MODEL
            val systemVersion = Build.VERSION.RELEASE
            // Network is an empty string, screen size is 0 by 0, and core frequencies is an empty
            // list. These defaults are sent unchanged when the Context is gone.
            val deviceInfo = DeviceInfo("", brand, productModel, systemVersion, 0f, 0f, emptyList())

            // get() returns null once the Context has been collected, and then the whole block is
            // skipped. Filling the fields this way needs network, the screen sizes and
            // coreFrequencies to be mutable on DeviceInfo.
            context.get()?.let { context ->
                val deviceInfoUtils = DeviceInfoUtils(context)
                val screenSizeInInches = deviceInfoUtils.getScreenSizeInInches()
                val coresInfo = deviceInfoUtils.getCpuCoresInfo()

                deviceInfo.network = deviceInfoUtils.getNetworkType()
                // Width and height come from the x and y of the value returned by
                // getScreenSizeInInches.
                deviceInfo.screenWidthInch = screenSizeInInches.x
                deviceInfo.screenHeightInch = screenSizeInInches.y
                deviceInfo.coreFrequencies = coresInfo
            }

            // The shared companion values go into every body. Only event, properties and
            // deviceInfo change from call to call.
            val body =
                RequestBody(
                    event = eventV2,
                    properties = properties,
                    applicationInfo = applicationInfo,
                    deviceInfo = deviceInfo,
                    userInfo = userInfo,
                    sessionId = appSessionId
                )
            // An exception from the request, including an HTTP error status, is printed and
            // dropped. The caller cannot tell whether the event was delivered, and the event is
            // not retried.
            try {
                service.sendEvent(body)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The path starts with "/", so Retrofit resolves it against the host root and ignores any
         * path segments in the base URL. The function returns Unit, so the response body is not
         * read.
         */
        private interface Service {
            @POST("/api/events")
            suspend fun sendEvent(@Body eventBody: RequestBody)
        }
    }

    override suspend fun episodeStart(
        episodeId: Int,
        nonPauseMode: Boolean,
        practiceSessionId: String,
        fromJourney: Boolean
    ) {
        // nonPauseMode true is reported as ACTION and false as PRACTICE. No other mode is produced
        // here.
        val mode = if (nonPauseMode) EpisodeStartMode.ACTION else EpisodeStartMode.PRACTICE
        val properties =
            EpisodeStartProperties(
                id = episodeId,
                mode = mode,
                practiceSessionId = practiceSessionId,
                fromJourney = fromJourney
            )
        // Like every public method, this suspends until the request finishes or fails, so its
        // duration depends on the network.
        sendEvent(event = EventKind.EPISODE_START, properties)
    }

    /**
     * completionRate is passed through as given. No range is checked here.
     */
    override suspend fun episodeClose(practiceSessionId: String, completionRate: Float) {
        val properties = EpisodeCloseProperties(practiceSessionId, completionRate)
        sendEvent(event = EventKind.EPISODE_CLOSE, properties)
    }

    override suspend fun episodeFinish(practiceSessionId: String, quality: Float) {
        val properties = EpisodeFinishProperties(
            practiceSessionId = practiceSessionId,
            quality = quality
        )
        sendEvent(event = EventKind.EPISODE_FINISH, properties)
    }

    /**
     * level is sent as the raw string the caller supplies.
     */
    override suspend fun chatStart(
        id: Int,
        practiceSessionId: String,
        level: String,
        fromJourney: Boolean
    ) {
        val properties =
            ChatStartProperties(
                id = id,
                practiceSessionId = practiceSessionId,
                level = level,
                fromJourney = fromJourney
            )
        sendEvent(event = EventKind.CHAT_START, properties)
    }

    override suspend fun chatClose(practiceSessionId: String, completionRate: Float) {
        val properties = ChatCloseProperties(practiceSessionId, completionRate)
        sendEvent(event = EventKind.CHAT_CLOSE, properties)
    }

    override suspend fun chatFinish(practiceSessionId: String, quality: Float) {
        val properties =
            ChatFinishProperties(
                practiceSessionId = practiceSessionId,
                quality = quality
            )
        sendEvent(event = EventKind.CHAT_FINISH, properties)
    }

    /**
     * Same shape as chatStart but without a level, and reported under a separate event kind.
     */
    override suspend fun freeSpeakingChatStart(
        id: Int,
        practiceSessionId: String,
        fromJourney: Boolean
    ) {
        val properties =
            FreeSpeakingChatStartProperties(
                id = id,
                practiceSessionId = practiceSessionId,
                fromJourney = fromJourney
            )
        sendEvent(event = EventKind.FREE_SPEAKING_CHAT_START, properties)
    }

    override suspend fun freeSpeakingChatClose(practiceSessionId: String, completionRate: Float) {
        val properties = FreeSpeakingChatCloseProperties(practiceSessionId, completionRate)
        sendEvent(event = EventKind.FREE_SPEAKING_CHAT_CLOSE, properties)
    }

    override suspend fun freeSpeakingChatFinish(practiceSessionId: String, quality: Float) {
        val properties =
            FreeSpeakingChatFinishProperties(
                practiceSessionId = practiceSessionId,
                quality = quality
            )
        sendEvent(event = EventKind.FREE_SPEAKING_CHAT_FINISH, properties)
    }

    /**
     * episodeId may be null, and serializeNulls sends it as an explicit null rather than leaving
     * it out. An empty ids list is sent as an empty JSON array.
     */
    override suspend fun tipsOpen(
        ids: List<Int>,
        episodeId: Int?,
        practiceSessionId: String,
        fromJourney: Boolean
    ) {
        val properties =
            TipsOpenProperties(
                ids = ids,
                episodeId = episodeId,
                fromJourney = fromJourney,
                practiceSessionId = practiceSessionId
            )
        sendEvent(event = EventKind.TIPS_OPEN, properties)
    }

    override suspend fun tipsClose(practiceSessionId: String, completionRate: Float) {
        val properties = TipsCloseProperties(practiceSessionId, completionRate)
        sendEvent(event = EventKind.TIPS_CLOSE, properties)
    }

    /**
     * Unlike the close event, the finish event carries only the practice session id.
     */
    override suspend fun tipsFinish(practiceSessionId: String) {
        val properties = TipsFinishProperties(practiceSessionId)
        sendEvent(event = EventKind.TIPS_FINISH, properties)
    }

    override suspend fun watchVideoStart(
        id: Int,
        practiceSessionId: String,
        fromJourney: Boolean
    ) {
        val properties =
            WatchVideoStartProperties(
                id = id,
                practiceSessionId = practiceSessionId,
                fromJourney = fromJourney
            )
        sendEvent(event = EventKind.WATCH_VIDEO_START, properties)
    }

    override suspend fun watchVideoClose(
        practiceSessionId: String,
        completionRate: Float
    ) {
        val properties =
            WatchVideoCloseProperties(
                practiceSessionId = practiceSessionId,
                completionRate = completionRate
            )
        sendEvent(event = EventKind.WATCH_VIDEO_CLOSE, properties)
    }

    override suspend fun watchVideoFinish(practiceSessionId: String) {
        val properties = WatchVideoFinishProperties(practiceSessionId = practiceSessionId)
        sendEvent(event = EventKind.WATCH_VIDEO_FINISH, properties)
    }

    /**
     * phrasePackId and episodeId are both nullable. Either or both can be sent as null, because
     * nothing here requires one of them.
     */
    override suspend fun pronunciationStart(
        phrasePackId: Int?,
        episodeId: Int?,
        practiceSessionId: String,
        fromJourney: Boolean
    ) {
        val properties =
            PronunciationStartProperties(
                phrasePackId = phrasePackId,
                episodeId = episodeId,
                practiceSessionId = practiceSessionId,
                fromJourney = fromJourney
            )
        sendEvent(event = EventKind.PRONUNCIATION_START, properties)
    }

    /**
     * quality may be null, for example when the exercise is closed before any quality value
     * exists. It is then serialized as null.
     */
    override suspend fun pronunciationClose(
        practiceSessionId: String,
        completionRate: Float,
        quality: Float?
    ) {
        val properties =
            PronunciationCloseProperties(
                practiceSessionId = practiceSessionId,
                completionRate = completionRate,
                quality = quality
            )
        sendEvent(event = EventKind.PRONUNCIATION_CLOSE, properties)
    }

    override suspend fun pronunciationFinish(practiceSessionId: String, quality: Float) {
        val properties =
            PronunciationFinishProperties(
                practiceSessionId = practiceSessionId,
                quality = quality
            )
        sendEvent(event = EventKind.PRONUNCIATION_FINISH, properties)
    }

    /**
     * Carries no practice session id, so this event is tied to a session only through sessionId in
     * the body.
     */
    override suspend fun wordsAddToPractice(ids: List<Int>) {
        val properties =
            WordsAddToPracticeProperties(
                ids = ids
            )
        sendEvent(event = EventKind.WORDS_ADD_TO_PRACTICE, properties)
    }

    /**
     * topicId is nullable and is sent as null when absent. source is an enum, serialized by Gson.
     */
    override suspend fun wordsStart(
        source: WordsStartSource,
        practiceSessionId: String,
        topicId: Int?
    ) {
        val properties =
            WordsStartProperties(
                source = source,
                practiceSessionId = practiceSessionId,
                topicId = topicId
            )
        sendEvent(event = EventKind.WORDS_START, properties)
    }

    override suspend fun wordsClose(practiceSessionId: String, completionRate: Float) {
        val properties = WordsCloseProperties(practiceSessionId, completionRate)
        sendEvent(event = EventKind.WORDS_CLOSE, properties)
    }

    /**
     * wordsLearnedIds is sent as given. An empty list becomes an empty JSON array.
     */
    override suspend fun wordsFinish(practiceSessionId: String, quality: Float, wordsLearnedIds: List<Int>) {
        val properties = WordsFinishProperties(practiceSessionId, quality, wordsLearnedIds)
        sendEvent(event = EventKind.WORDS_FINISH, properties)
    }

    /**
     * An empty map serializes to {}, so the properties field is an empty object rather than null.
     */
    override suspend fun firstLaunch() {
        sendEvent(event = EventKind.FIRST_LAUNCH, properties = emptyMap<String, Any>())
    }

    /**
     * Every field except error is nullable. Missing values are sent as explicit nulls, so the
     * receiver sees every key.
     */
    override suspend fun firstLaunchEventProblem(error: Boolean, errorMessage: String?,
                                                 eventVersion: Int?, totalCores: Int?,
                                                 screenDiagInch: Float?) {
        val properties =
            FirstLaunchEventProblemProperties(
                error = error,
                errorMessage = errorMessage,
                eventVersion = eventVersion,
                totalCores = totalCores,
                screenDiagInch = screenDiagInch
            )
        sendEvent(event = EventKind.ANDROID_FIRST_LAUNCH_EVENT_PROBLEM, properties)
    }

    /**
     * age and how are nullable and may be sent as null. The other fields are always present.
     */
    override suspend fun onboardingFinished(
        totalTimeSeconds: Float,
        engagementRate: Float,
        age: String?,
        how: Int?,
        userLevel: String,
        preferredPracticeTimeMinutes: Int,
        notificationEnabled: Boolean,
        language: String
    ) {
        val properties =
            OnboardingFinishedProperties(
                totalTimeSeconds = totalTimeSeconds,
                engagementRate = engagementRate,
                age = age,
                how = how,
                userLevel = userLevel,
                preferredPracticeTimeMinutes = preferredPracticeTimeMinutes,
                notificationEnabled = notificationEnabled,
                language = language
            )
        sendEvent(event = EventKind.ONBOARDING_FINISHED, properties)
    }

    /**
     * signIn and signInTry build the same SignInProperties and differ only in the event kind.
     */
    override suspend fun signIn(email: String) {
        val properties = SignInProperties(email)
        sendEvent(event = EventKind.SIGN_IN, properties)
    }

    override suspend fun signInTry(email: String) {
        val properties = SignInProperties(email)
        sendEvent(event = EventKind.SIGN_IN_TRY, properties)
    }

    override suspend fun languageChange(language: String) {
        val properties = LanguageChangeProperties(language)
        sendEvent(event = EventKind.LANGUAGE_CHANGE, properties)
    }

    override suspend fun levelChange(userLevel: String) {
        val properties = LevelChangeProperties(userLevel)
        sendEvent(event = EventKind.LEVEL_CHANGE, properties)
    }

    /**
     * Like firstLaunch and pressInvite, this sends an empty object as properties.
     */
    override suspend fun faqListOpen() {
        sendEvent(event = EventKind.FAQ_LIST_OPEN, properties = emptyMap<String, Any>())
    }

    override suspend fun faqTopicOpen(topicId: Int) {
        val properties = FaqTopicOpenProperties(topicId)
        sendEvent(event = EventKind.FAQ_TOPIC_OPEN, properties)
    }

    override suspend fun pressInvite() {
        sendEvent(event = EventKind.PRESS_INVITE, properties = emptyMap<String, Any>())
    }

    /**
     * rate, journeyItemId and journeyPracticeType may each be null, independently of source.
     */
    override suspend fun practiceRate(
        source: PracticeRateSource,
        rate: Int?,
        journeyItemId: Int?,
        journeyPracticeType: String?
    ) {
        val properties = PracticeRateProperties(
            source = source,
            rate = rate,
            journeyItemId = journeyItemId,
            journeyPracticeType = journeyPracticeType
        )
        sendEvent(event = EventKind.PRACTICE_RATE, properties)
    }

    /**
     * The same paywallSessionId passed here and to paywallClose lets the open and close events be
     * matched.
     */
    override suspend fun paywallOpen(
        paywallSessionId: String,
        paywallType: String
    ) {
        val properties = PaywallOpenProperties(
            paywallSessionId = paywallSessionId,
            paywallType = paywallType
        )
        sendEvent(event = EventKind.PAYWALL_OPEN, properties)
    }

    /**
     * paywallTotalTimeSeconds is passed through as given. This class does not measure time.
     */
    override suspend fun paywallClose(
        paywallSessionId: String,
        paywallTotalTimeSeconds: Float
    ) {
        val properties = PaywallCloseProperties(
            paywallSessionId = paywallSessionId,
            paywallTotalTimeSeconds = paywallTotalTimeSeconds
        )
        sendEvent(event = EventKind.PAYWALL_CLOSE, properties)
    }

    override suspend fun paywallLocale(
        locale: String
    ) {
        val properties = PaywallLocaleProperties(locale = locale)
        sendEvent(event = EventKind.PAYWALL_LOCALE, properties)
    }

    /**
     * The variant is sent as whatever its toString returns, not as the enum object itself.
     */
    override suspend fun wordAlgoTest(model: NewOldTestVariant, skipRate: Float) {
        val properties =
            WordAlgoTestProperties(
                model = model.toString(),
                skipRate = skipRate
            )
        sendEvent(event = EventKind.ANDROID_WORD_ALGO_TEST_JAN_13_2025, properties)
    }

    /**
     * Converts the enum constant's name to the wire name: EPISODE_START becomes "episode_start".
     * Kotlin's lowercase() uses the root locale, so the result does not depend on the device
     * language. It then passes this instance's weak Context to the shared companion sender.
     */
    private suspend fun sendEvent(event: EventKind, properties: Any?) {
        val eventV2 = event.name.lowercase()
        sendEvent(context, eventV2, properties)
    }
}

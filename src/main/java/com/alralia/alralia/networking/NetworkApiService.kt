/*
 * Declares the app's HTTP API as a Retrofit interface. Each suspend method maps one endpoint's
 * verb, path, query, path segments and body onto a request, and decodes the reply into a model
 * type. Callers invoke these methods from coroutines, which suspend until the response arrives; a
 * non-2xx status surfaces as an exception, not as a returned value. Several URLs are served by
 * more than one method: GET, POST and DELETE calls on one resource, or overloads that differ only
 * in parameters or in the model the same reply is decoded into. The interface holds no state of
 * its own.
 */
package com.alralia.alralia.networking

import com.alralia.alralia.networking.model.achievements.AchievementsProgressData
import com.alralia.alralia.networking.model.activitytime.ActivityTimeResponseData
import com.alralia.alralia.networking.model.cancelsubscription.CancelSubscriptionFeedbackData
import com.alralia.alralia.networking.model.cancelsubscription.SubscriptionCancellationState
import com.alralia.alralia.networking.model.challenges.ChallengeDetailsResponse
import com.alralia.alralia.networking.model.challenges.ChallengeListResponse
import com.alralia.alralia.networking.model.chatpractice.ChatDetails
import com.alralia.alralia.networking.model.chatpractice.ChatPhraseProgressResponse
import com.alralia.alralia.networking.model.chatpractice.FreeSpeakingChatDetails
import com.alralia.alralia.networking.model.chatpractice.FreeSpeakingHintRequest
import com.alralia.alralia.networking.model.chatpractice.FreeSpeakingProgressResponse
import com.alralia.alralia.networking.model.chatpractice.FreeSpeakingTranslateRequest
import com.alralia.alralia.networking.model.common.OkResponse
import com.alralia.alralia.networking.model.common.StringResponse
import com.alralia.alralia.networking.model.episodeinfo.EpisodeInfoData
import com.alralia.alralia.networking.model.episodeinfo.FullEpisodeInfoData
import com.alralia.alralia.networking.model.episodes.CourseData
import com.alralia.alralia.networking.model.episodetips.TipsData
import com.alralia.alralia.networking.model.faq.FaqResponse
import com.alralia.alralia.networking.model.favorites.FavoritesAddResponse
import com.alralia.alralia.networking.model.favorites.FavoritesData
import com.alralia.alralia.networking.model.favorites.SentenceToWordsRequest
import com.alralia.alralia.networking.model.favorites.SentenceToWordsResponse
import com.alralia.alralia.networking.model.feedbacks.ChatFeedbackRequestData
import com.alralia.alralia.networking.model.feedbacks.CourseFeedbackRequestData
import com.alralia.alralia.networking.model.feedbacks.EpisodeFeedbackRequestData
import com.alralia.alralia.networking.model.feedbacks.JourneyItemFeedbackRequestData
import com.alralia.alralia.networking.model.feedbacks.NewJourneyItemFeedbackRequestData
import com.alralia.alralia.networking.model.feedbacks.UniversalFeedbackRequestData
import com.alralia.alralia.networking.model.feedbacks.UnspeakableItemFeedbackRequestData
import com.alralia.alralia.networking.model.firstlaunch.AgeRequest
import com.alralia.alralia.networking.model.firstlaunch.FirstLaunchResponse
import com.alralia.alralia.networking.model.firstlaunch.HowDidYouFindAndAgeResponse
import com.alralia.alralia.networking.model.firstlaunch.HowDidYouFindRequest
import com.alralia.alralia.networking.model.firstlaunch.HowsRequest
import com.alralia.alralia.networking.model.firstlaunch.HowsResponse
import com.alralia.alralia.networking.model.firstlaunch.NotificationRequest
import com.alralia.alralia.networking.model.firstlaunch.PracticeGoalRequest
import com.alralia.alralia.networking.model.firstlaunch.StruggleResponse
import com.alralia.alralia.networking.model.firstlaunch.StrugglesRequest
import com.alralia.alralia.networking.model.firstlaunch.TopicsRequest
import com.alralia.alralia.networking.model.firstlaunch.UsernameRequest
import com.alralia.alralia.networking.model.firstlaunch.UsersLevelRequest
import com.alralia.alralia.networking.model.firstlaunch.WhysRequest
import com.alralia.alralia.networking.model.firstlaunch.WhysResponse
import com.alralia.alralia.networking.model.gift.GiftCodeActivationResponse
import com.alralia.alralia.networking.model.gift.GiftCodeGenerationParams
import com.alralia.alralia.networking.model.gift.GiftCodeGenerationResponse
import com.alralia.alralia.networking.model.gift.GiftPromoListResponse
import com.alralia.alralia.networking.model.gift.GiftPurchaseListResponse
import com.alralia.alralia.networking.model.inbox.InboxResponseData
import com.alralia.alralia.networking.model.issues.IssueRequestData
import com.alralia.alralia.networking.model.journey.JourneyFlowVersionResponse
import com.alralia.alralia.networking.model.journey.JourneyItemProgressRequest
import com.alralia.alralia.networking.model.journey.JourneyResponse
import com.alralia.alralia.networking.model.journey.JourneyUpdates
import com.alralia.alralia.networking.model.journey.JourneyWordsProgressRequest
import com.alralia.alralia.networking.model.journey_v4.JourneyResponseV4
import com.alralia.alralia.networking.model.journey_v4.JourneySectionsResponse
import com.alralia.alralia.networking.model.languages.LanguagesResponse
import com.alralia.alralia.networking.model.languages.UserPreferencesLanguage
import com.alralia.alralia.networking.model.notifications.FcmTokenData
import com.alralia.alralia.networking.model.notifications.NotificationInfo
import com.alralia.alralia.networking.model.practice.EpisodeData
import com.alralia.alralia.networking.model.practice.EpisodeProgressRequest
import com.alralia.alralia.networking.model.progress.CourseCompletedInfo
import com.alralia.alralia.networking.model.progress.EpisodesCompletedCountData
import com.alralia.alralia.networking.model.progress.ProgressData
import com.alralia.alralia.networking.model.pronunciation.PhrasesPackSource
import com.alralia.alralia.networking.model.pronunciation.PronunciationPhrasesData
import com.alralia.alralia.networking.model.pronunciation.PronunciationProgressRequestData
import com.alralia.alralia.networking.model.purchases.PersonalOffersData
import com.alralia.alralia.networking.model.purchases.SubscriptionInfoData
import com.alralia.alralia.networking.model.recent.RecentData
import com.alralia.alralia.networking.model.speak.CoursesResponse
import com.alralia.alralia.networking.model.speak.FreeSpeakingCategoryTopicsResponse
import com.alralia.alralia.networking.model.speak.FreeSpeakingChatsResponse
import com.alralia.alralia.networking.model.speak.PhrasePacksResponse
import com.alralia.alralia.networking.model.speak.ReadingChatsResponse
import com.alralia.alralia.networking.model.speak.SpeakResponse
import com.alralia.alralia.networking.model.tips.TipsProgressRequestData
import com.alralia.alralia.networking.model.users.UsersEmailRequestData
import com.alralia.alralia.networking.model.users.UsersLevelResponse
import com.alralia.alralia.networking.model.watchpacks.WatchPackData
import com.alralia.alralia.networking.model.watchpacks.WatchPacksData
import com.alralia.alralia.networking.model.watchvideo.WatchVideoProgressRequestData
import com.alralia.alralia.networking.model.words.DailyWordsCountRequest
import com.alralia.alralia.networking.model.words.DailyWordsWidgetData
import com.alralia.alralia.networking.model.words.SelectWordsRequest
import com.alralia.alralia.networking.model.words.VocabularyTestData
import com.alralia.alralia.networking.model.words.WordSelectionAnswer
import com.alralia.alralia.networking.model.words.WordsCompletedData
import com.alralia.alralia.networking.model.words.WordsData
import com.alralia.alralia.networking.model.words.WordsDifficultyRequest
import com.alralia.alralia.networking.model.words.WordsInProgressData
import com.alralia.alralia.networking.model.words.WordsPackData
import com.alralia.alralia.networking.model.words.WordsPracticeData
import com.alralia.alralia.networking.model.words.WordsPracticeRequest
import com.alralia.alralia.networking.model.words.WordsPracticeResultRequest
import com.alralia.alralia.networking.model.words.WordsPracticeStatisticsData
import com.alralia.alralia.networking.model.words.WordsPracticeStatisticsRequest
import com.alralia.alralia.networking.model.words.WordsToLearnData
import com.alralia.alralia.networking.model.words.WordsUpdateData
import com.alralia.alralia.networking.model.youtubevideo.YoutubeVideoData

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths that begin with "/" resolve from the host root of Retrofit's base URL, while the few
 * written without it resolve against the base URL's own path. The two forms give the same URL only
 * when that path is the root. Methods declared without a return type still finish normally on any
 * 2xx status and discard the reply body.
 */
interface NetworkApiService {

    /**
     * Shares the get_unspeakable prefix with getWordsUpdateData, which decodes the reply into the
     * WordsUpdateData model instead of WordsData.
     */
    @GET("/api/v1/get_unspeakable_data")
    suspend fun getWordsData(): WordsData

    @GET("/api/v1/get_unspeakable_count")
    suspend fun getWordsUpdateData(): WordsUpdateData

    /**
     * A GET whose reply is read only as an OkResponse acknowledgement.
     */
    @GET("/api/v1/prepare_unspeakable")
    suspend fun prepareUnspeakable(): OkResponse

    /**
     * Retrofit writes the Int as decimal text, so 1 becomes use_word_from_widget=1. Both values
     * are URL-encoded and appended in declaration order.
     */
    @GET("/api/v2/unspeakable")
    suspend fun getWordsToLearn(
        @Query("use_word_from_widget") useWordFromWidget: Int,
        @Query("ab_test_state") abTestState: String
    ): WordsToLearnData

    /**
     * Same path as getWordsToLearn and only the verb differs, so renaming this resource means
     * changing both declarations.
     */
    @POST("/api/v2/unspeakable")
    suspend fun saveSelectedWords(@Body body: SelectWordsRequest)

    /**
     * Any sortBy string is sent as given, URL-encoded; nothing here limits which sort keys are
     * used.
     */
    @GET("/api/v1/get_unspeakable_progress/in_progress")
    suspend fun getInProgressWords(@Query("sort_by") sortBy: String): WordsInProgressData

    @GET("/api/v1/get_unspeakable_progress/completed")
    suspend fun getCompletedWords(@Query("sort_by") sortBy: String): WordsCompletedData

    @POST("/api/v1/set_unspeakable_word")
    suspend fun saveWordsPracticeResult(@Body body: WordsPracticeResultRequest)

    /**
     * The users_preferences POSTs below each write one preference through their own sub-path and
     * return nothing, so success is any 2xx.
     */
    @POST("/api/v1/users_preferences/languages")
    suspend fun saveLanguage(@Body body: UserPreferencesLanguage)

    @POST("/api/v1/users_preferences/notifications")
    suspend fun saveNotifications(@Body body: NotificationRequest)

    @POST("/api/v1/users_preferences/unspeakable")
    suspend fun saveDailyWordsCount(@Body body: DailyWordsCountRequest)

    @GET("/api/v1/languages")
    suspend fun getLanguages(): LanguagesResponse

    @GET("/api/v1/speaks/pronunciation")
    suspend fun getPhrasePacks(): PhrasePacksResponse

    /**
     * Both path values are URL-encoded. The enum source becomes text through a registered string
     * converter if there is one, otherwise through toString(), so renaming a constant can change
     * the requested URL.
     */
    @GET("/api/v1/phrases_packs/{packId}/{source}")
    suspend fun getPhrasesByPack(
        @Path("packId") packId: Int,
        @Path("source") source: PhrasesPackSource
    ): PronunciationPhrasesData

    @GET("/api/v1/episodes_phrases/{episodeId}")
    suspend fun getPhrasesByEpisode(@Path("episodeId") episodeId: Int): PronunciationPhrasesData

    @POST("/api/v1/phrase_progresses")
    suspend fun savePhraseProgress(@Body body: PronunciationProgressRequestData)

    @GET("/api/v2/watch_packs")
    suspend fun getWatchPacks(): WatchPacksData

    @GET("/api/v1/chats")
    suspend fun getReadingChats(): ReadingChatsResponse

    @GET("/api/v1/recents")
    suspend fun getRecent(): RecentData

    /**
     * Written without a leading slash, so this resolves against the base URL's path. The overload
     * further down adds an after_item value for later pages.
     */
    @GET("api/v1/favorites")
    suspend fun getFavorites(
        @Query("sort_by") sortBy: String,
        @Query("type") type: String
    ): FavoritesData

    /**
     * Records per-word difficulty values; returns nothing, so only the status shows success.
     */
    @POST("/api/v1/unspeakable_offsets")
    suspend fun saveWordsDifficulty(@Body body: WordsDifficultyRequest)

    @POST("/api/v1/tips_progresses")
    suspend fun saveTipProgress(@Body body: TipsProgressRequestData)

    @GET("/api/v1/users_preferences/first_launch")
    suspend fun getFirstLaunchData(): FirstLaunchResponse

    // Onboarding
    @POST("/api/v1/users_preferences/practice_goals")
    suspend fun savePracticeGoal(@Body body: PracticeGoalRequest)

    /**
     * POST and the GET below share one path, so a level saved here is read back through
     * getUsersLevel.
     */
    @POST("/api/v1/users_preferences/levels")
    suspend fun saveUsersLevel(@Body body: UsersLevelRequest)

    @GET("/api/v1/users_preferences/levels")
    suspend fun getUsersLevel(): UsersLevelResponse

    /**
     * Relative path, unlike its sibling getFirstLaunchHows and getFirstLaunchWhys lookups, which
     * start from the host root.
     */
    @GET("api/v1/struggles")
    suspend fun getStruggles(): StruggleResponse

    @POST("/api/v1/users_preferences/struggles")
    suspend fun saveUserStruggles(@Body body: StrugglesRequest)

    @GET("/api/v1/hows")
    suspend fun getFirstLaunchHows(): HowsResponse

    @POST("/api/v1/users_preferences/hows")
    suspend fun saveFirstLaunchHows(@Body body: HowsRequest)

    @GET("/api/v1/whys")
    suspend fun getFirstLaunchWhys(): WhysResponse

    @POST("/api/v1/users_preferences/whys")
    suspend fun saveFirstLaunchWhys(@Body body: WhysRequest)

    @GET("/api/v1/speaks/experiences")
    suspend fun getCourses(): CoursesResponse

    /**
     * Each goals element becomes its own parameter, so listOf("a", "b") sends goals=a&goals=b, and
     * an empty list sends no goals parameter at all.
     */
    @GET("/api/v1/speaks/ai_chats")
    suspend fun getFreeSpeakingChats(@Query("goals") goals: List<String>): FreeSpeakingChatsResponse

    @GET("/api/v1/youtube_videos")
    suspend fun getYoutubeVideos(): YoutubeVideoData

    @GET("/api/v1/shared_progresses")
    suspend fun getProgressData(): ProgressData

    /**
     * Statistics are requested with a JSON body rather than query values, so this POST is a read
     * whose reply decodes into WordsPracticeStatisticsData.
     */
    @POST("/api/v1/unspeakable_stat_retrieve")
    suspend fun retrieveWordsPracticeStatistics(@Body body: WordsPracticeStatisticsRequest): WordsPracticeStatisticsData

    // Onboarding
    @GET("/api/v1/how_you_find_us")
    suspend fun getHowDidYouFindAndAge(): HowDidYouFindAndAgeResponse

    @POST("/api/v1/users_preferences/how_you_find_us")
    suspend fun saveHowDidYouFind(@Body body: HowDidYouFindRequest)

    /**
     * A sub-path of how_you_find_us, so the answer and the age are saved by two separate POSTs,
     * while getHowDidYouFindAndAge reads both together.
     */
    @POST("/api/v1/users_preferences/how_you_find_us/age")
    suspend fun saveAge(@Body body: AgeRequest)

    @POST("/api/v1/users_preferences/topics")
    suspend fun saveFavoriteTopics(@Body body: TopicsRequest)

    // Widget
    @GET("/api/v1/widgets/words")
    suspend fun getDailyWordsWidgetData(): DailyWordsWidgetData

    /**
     * Combines a path segment and a query, e.g. packId 7 requests
     * /api/v1/get_unspeakable_pack_words/7?sort_by=<sortBy>.
     */
    @GET("/api/v1/get_unspeakable_pack_words/{packId}")
    suspend fun getWordsPack(
        @Path("packId") packId: Int,
        @Query("sort_by") sortBy: String
    ): WordsPackData

    @GET("/api/v1/courses/{id}")
    suspend fun getCourse(@Path("id") id: Int): CourseData

    @GET("/api/v1/episodes/{id}")
    suspend fun getEpisode(@Path("id") id: Int): EpisodeData

    /**
     * Returns the same EpisodeData as getEpisode, with unitId as an extra segment:
     * getEpisodeFromJourney(12, 3) requests /api/v1/episodes/12/journey/3.
     */
    @GET("/api/v1/episodes/{id}/journey/{unitId}")
    suspend fun getEpisodeFromJourney(
        @Path("id") id: Int,
        @Path("unitId") unitId: Int
    ): EpisodeData

    @GET("/api/v1/watch_packs/{packId}")
    suspend fun getWatchPackById(@Path("packId") packId: Int): WatchPackData

    @GET("/api/v1/tips/{tipId}")
    suspend fun getTip(@Path("tipId") tipId: Int): TipsData

    @GET("/api/v1/episode_tips/{episodeId}")
    suspend fun getEpisodeTips(@Path("episodeId") episodeId: Int): TipsData

    /**
     * Same journey suffix pattern as getEpisodeFromJourney, applied to episode tips.
     */
    @GET("/api/v1/episode_tips/{episodeId}/journey/{unitId}")
    suspend fun getEpisodeTipsFromJourney(
        @Path("episodeId") episodeId: Int,
        @Path("unitId") unitId: Int
    ): TipsData

    /**
     * Decoded into TipsData like getTip and both episode tip calls, so a change to TipsData's
     * fields affects all four endpoints.
     */
    @GET("/api/v1/watch_videos/{videoId}")
    suspend fun getWatchVideo(@Path("videoId") videoId: Int): TipsData

    @POST("/api/v1/watch_videos_progresses")
    suspend fun saveWatchVideoProgress(@Body body: WatchVideoProgressRequestData)

    @POST("/api/v1/episode_progresses")
    suspend fun saveEpisodesProgress(@Body body: EpisodeProgressRequest)

    /**
     * Overload chosen whenever an Int comes first: getFavorites(40, sortBy, type) requests
     * favorites?after_item=40&sort_by=...&type=... relative to the base URL.
     */
    @GET("api/v1/favorites")
    suspend fun getFavorites(
        @Query("after_item") afterItem: Int,
        @Query("sort_by") sortBy: String,
        @Query("type") type: String
    ): FavoritesData

    /**
     * Relative path like both getFavorites overloads; the id goes into the path URL-encoded.
     */
    @DELETE("api/v1/favorites/{favorite_id}")
    suspend fun deleteFavorite(@Path("favorite_id") favoriteId: Int): OkResponse

    /**
     * Word and phrase favorites use sibling paths, /favorites/{id} and /favorites/{id}/phrases,
     * and both replies decode into FavoritesAddResponse.
     */
    @POST("/api/v1/favorites/{id}")
    suspend fun addWordToFavorites(@Path("id") id: Int): FavoritesAddResponse

    @POST("/api/v1/favorites/{id}/phrases")
    suspend fun addPhraseToFavorites(@Path("id") id: Int): FavoritesAddResponse

    // Feedbacks
    @POST("/api/v1/universal_feedback")
    suspend fun sendUniversalFeedback(@Body body: UniversalFeedbackRequestData)

    @POST("/api/v1/episode_feedback")
    suspend fun sendEpisodeFeedback(@Body body: EpisodeFeedbackRequestData)

    @POST("/api/v1/course_feedback")
    suspend fun sendCourseFeedback(@Body body: CourseFeedbackRequestData)

    @POST("/api/v1/journey_item_feedback")
    suspend fun sendJourneyItemFeedback(@Body body: JourneyItemFeedbackRequestData)

    /**
     * The v2 journey item feedback path takes a different request model from the v1 path above, so
     * the two are not interchangeable.
     */
    @POST("/api/v2/journey_item_feedback")
    suspend fun sendNewJourneyItemFeedback(@Body body: NewJourneyItemFeedbackRequestData)

    @POST("/api/v1/unspeakable_item_feedback")
    suspend fun sendUnspeakableItemFeedback(@Body body: UnspeakableItemFeedbackRequestData)

    @POST("/api/v1/chat_feedback")
    suspend fun sendChatFeedback(@Body body: ChatFeedbackRequestData)

    @POST("/api/v1/issues")
    suspend fun sendIssue(@Body body: IssueRequestData)

    /**
     * Posts an ActivityTimeResponseData as the request body; nothing is read back.
     */
    @POST("/api/v1/activity_time")
    suspend fun increaseActivityTime(@Body body: ActivityTimeResponseData)

    /**
     * The token object is sent as JSON, and the reply is read only as an OkResponse
     * acknowledgement.
     */
    @POST("/api/v1/push_notifications")
    suspend fun registerFcmToken(@Body body: FcmTokenData): OkResponse

    /**
     * goals is expanded into repeated goals= parameters in the same way as in
     * getFreeSpeakingChats.
     */
    @GET("/api/v2/speaks")
    suspend fun getSpeakData(@Query("goals") goals: List<String>): SpeakResponse

    @Multipart
    @POST("/api/v2/chats/{phraseId}/{chatDifficulty}")
    suspend fun saveChatPhraseProgress(
        @Path("phraseId") phraseId: Int,
        @Path("chatDifficulty") chatDifficulty: String,
        @Part audio: MultipartBody.Part?,
        @Part video: MultipartBody.Part?,
        @Part preview: MultipartBody.Part?,
        @Part intonation: MultipartBody.Part?,
        @PartMap paramsMap: Map<String, @JvmSuppressWildcards RequestBody>
    ): ChatPhraseProgressResponse

    /**
     * Shares its path template with deleteChat; the difficulty string is URL-encoded as the second
     * segment.
     */
    @GET("/api/v1/chats/{chatId}/{chatDifficulty}")
    suspend fun getChatDetails(
        @Path("chatId") chatId: Int,
        @Path("chatDifficulty") chatDifficulty: String
    ): ChatDetails

    /**
     * Mixes a path id with repeated goals= query values, e.g.
     * /api/v3/free_speaking_category_topics/2?goals=a&goals=b.
     */
    @GET("/api/v3/free_speaking_category_topics/{category_id}")
    suspend fun getFreeSpeakingCategoryTopics(
        @Path("category_id") categoryId: Int, @Query("goals") goals: List<String>
    ): FreeSpeakingCategoryTopicsResponse

    @GET("/api/v5/free_speaking/{topic_id}")
    suspend fun getFreeSpeakingChatDetails(
        @Path("topic_id") topicId: Int
    ): FreeSpeakingChatDetails

    /**
     * Same multipart scheme as saveChatPhraseProgress without the intonation part, sent with PUT.
     * The id fills the same path position that the GET and DELETE on this template call topic_id.
     */
    @Multipart
    @PUT("/api/v5/free_speaking/{chat_id}")
    suspend fun saveFreeSpeakingProgress(
        @Path("chat_id") freeSpeakingChatId: Int,
        @Part audio: MultipartBody.Part?,
        @Part video: MultipartBody.Part?,
        @Part preview: MultipartBody.Part?,
        @PartMap paramsMap: Map<String, @JvmSuppressWildcards RequestBody>
    ): FreeSpeakingProgressResponse

    /**
     * DELETE on the same template getFreeSpeakingChatDetails reads; the reply is an OkResponse.
     */
    @DELETE("/api/v5/free_speaking/{topic_id}")
    suspend fun deleteFreeSpeakingChat(@Path("topic_id") topicId: Int): OkResponse

    @POST("api/v1/streaks_challenges")
    suspend fun startStreakChallenge(): OkResponse

    @POST("/api/v1/users_preferences/username")
    suspend fun saveUsername(@Body body: UsernameRequest)

    @POST("/api/v1/users/email")
    suspend fun sendEmail(@Body body: UsersEmailRequestData)

    /**
     * Relative path and no return type, so any 2xx counts as success and any other status throws.
     */
    @DELETE("api/v1/users")
    suspend fun deleteAccount()

    @GET("/api/v1/faq")
    suspend fun getFaq(): FaqResponse

    /**
     * The v3 journeys path also serves flow_version and words sub-resources; this POST returns
     * only an acknowledgement.
     */
    @POST("/api/v3/journeys")
    suspend fun saveJourneyV3ItemProgress(@Body body: JourneyItemProgressRequest): OkResponse

    @GET("/api/v1/episodes_info/{episodeId}")
    suspend fun getEpisodeInfo(@Path("episodeId") episodeId: Int): EpisodeInfoData

    @GET("/api/v1/full_episodes_info/{episodeId}")
    suspend fun getFullEpisodeInfo(@Path("episodeId") episodeId: Int): FullEpisodeInfoData

    /**
     * The v2 and v4 journey reads decode into different models, JourneyResponse and
     * JourneyResponseV4.
     */
    @GET("/api/v2/journeys")
    suspend fun getJourneysV2(): JourneyResponse

    /**
     * Overloads on the v4 journeys collection: getJourneysV4(5) requests /api/v4/journeys/5, the
     * no-arg form requests the bare path, and both decode into JourneyResponseV4.
     */
    @GET("/api/v4/journeys/{sectionId}")
    suspend fun getJourneysV4(@Path("sectionId") sectionId: Int): JourneyResponseV4

    @GET("/api/v4/journeys")
    suspend fun getJourneysV4(): JourneyResponseV4

    @GET("/api/v3/journeys/flow_version")
    suspend fun getJourneyFlowVersion(): JourneyFlowVersionResponse

    @GET("/api/v4/journeys/sections")
    suspend fun getJourneysSections(): JourneySectionsResponse

    /**
     * Two methods GET the same URL and decode the one reply into different models. The caller
     * picks WordsToLearnData or WordsPracticeData by which method it calls, and
     * saveJourneyWordsState posts to that same path.
     */
    @GET("/api/v3/journeys/words/{item_id}")
    suspend fun getJourneyWordsToLearn(@Path("item_id") itemId: Int): WordsToLearnData

    @GET("/api/v3/journeys/words/{item_id}")
    suspend fun getJourneyWordsPracticeData(@Path("item_id") itemId: Int): WordsPracticeData

    /**
     * Path id and JSON body together, e.g. itemId 9 posts the request to /api/v3/journeys/words/9.
     */
    @POST("/api/v3/journeys/words/{item_id}")
    suspend fun saveJourneyWordsState(
        @Path("item_id") itemId: Int,
        @Body request: JourneyWordsProgressRequest
    ): OkResponse

    /**
     * GET, POST and DELETE share one path. The POST below decodes its reply into the same
     * VocabularyTestData the GET returns, and the DELETE returns an acknowledgement.
     */
    @GET("/api/v1/unspeakable_test")
    suspend fun getVocabularyTestData(): VocabularyTestData

    @POST("/api/v1/unspeakable_test")
    suspend fun saveVocabularyTestAnswer(@Body body: WordSelectionAnswer): VocabularyTestData

    @DELETE("/api/v1/unspeakable_test")
    suspend fun deleteVocabularyTestData(): OkResponse

    @POST("/api/v1/sentence_to_words")
    suspend fun sentenceToWords(@Body body: SentenceToWordsRequest): SentenceToWordsResponse

    /**
     * A POST whose reply uses the same WordsPracticeData model as getJourneyWordsPracticeData.
     */
    @POST("/api/v3/unspeakable_practice_retrieve")
    suspend fun startWordsPractice(@Body body: WordsPracticeRequest): WordsPracticeData

    /**
     * The hint and translate calls each post their own request model and read a StringResponse.
     */
    @POST("/api/v1/free_speaking_hint")
    suspend fun freeSpeakingHint(@Body body: FreeSpeakingHintRequest): StringResponse

    @POST("/api/v1/free_speaking_translate")
    suspend fun freeSpeakingTranslate(@Body body: FreeSpeakingTranslateRequest): StringResponse

    @GET("/api/v1/personal_offers")
    suspend fun getPersonalOffers(): PersonalOffersData

    /**
     * A DELETE whose reply is decoded into PersonalOffersData, the same model getPersonalOffers
     * returns.
     */
    @DELETE("/api/v1/personal_offers")
    suspend fun cancelPersonalOffer(): PersonalOffersData

    @GET("/api/v1/notifications_info")
    suspend fun getNotificationInfo(): NotificationInfo

    /**
     * Three path segments are each URL-encoded, e.g. checkJourneyUpdates(4, type, state) requests
     * /api/v1/journeys/updates/4/<type>/<state>.
     */
    @GET("/api/v1/journeys/updates/{unitId}/{currentItemType}/{currentItemState}")
    suspend fun checkJourneyUpdates(
        @Path("unitId") unitId: Int,
        @Path("currentItemType") currentItemType: String,
        @Path("currentItemState") currentItemState: String
    ): JourneyUpdates

    @GET("/api/v1/is_subscribed")
    suspend fun isSubscribed(): SubscriptionInfoData

    @GET("/api/v1/inbox")
    suspend fun getInbox(): InboxResponseData

    @GET("/api/v1/subscription_cancellation_state")
    suspend fun getSubscriptionCancellationState(): SubscriptionCancellationState

    /**
     * DELETE on the path getSubscriptionCancellationState reads; the reply is read only as an
     * OkResponse.
     */
    @DELETE("/api/v1/subscription_cancellation_state")
    suspend fun startWinbackTimer(): OkResponse

    /**
     * Shares its template with getChatDetails, keyed by chat id and difficulty.
     */
    @DELETE("/api/v1/chats/{chatId}/{chatDifficulty}")
    suspend fun deleteChat(
        @Path("chatId") chatId: Int,
        @Path("chatDifficulty") chatDifficulty: String
    ): OkResponse

    /**
     * Returns nothing, so only the HTTP status tells the caller whether the feedback was accepted.
     */
    @POST("/api/v1/subscription_cancellation_feedback")
    suspend fun sendSubscriptionCancellationFeedback(
        @Body body: CancelSubscriptionFeedbackData
    )

    /**
     * The offset goes out as whole seconds per the query name, so three hours ahead of GMT would
     * be sent as 10800. No reply body is read.
     */
    @GET("/api/v1/health_check")
    suspend fun healthCheck(
        @Query("secs_from_gmt") secsFromGmt: Int
    )

    @GET("/api/v1/episodes_completed_count")
    suspend fun getEpisodesCompletedCount(): EpisodesCompletedCountData

    @GET("/api/v1/course_completed/{courseId}")
    suspend fun checkCourseIsCompleted(@Path("courseId") courseId: Int): CourseCompletedInfo

    @GET("/api/v1/promo/list")
    suspend fun getGiftPromoList(): GiftPromoListResponse

    @GET("/api/v1/promo/purchase/list")
    suspend fun getGiftPurchaseList(): GiftPurchaseListResponse

    /**
     * purchaseId is a String path value, URL-encoded, while params is serialized as the body by
     * the registered converter.
     */
    @POST("/api/v1/promo/generate/{purchase_id}")
    suspend fun generateGiftCode(
        @Path("purchase_id") purchaseId: String,
        @Body params: GiftCodeGenerationParams
    ): GiftCodeGenerationResponse

    /**
     * Served from the v2 achievements path, unlike most reads here, which use v1.
     */
    @GET("/api/v2/achievements")
    suspend fun getAchievementsProgress(): AchievementsProgressData

    /**
     * Relative path, as is getChallenge below, so both resolve against the base URL's path.
     */
    @GET("api/v1/challenges")
    suspend fun getChallenges(): ChallengeListResponse

    @GET("api/v1/challenges/{challengeId}")
    suspend fun getChallenge(@Path("challengeId") challengeId: Int): ChallengeDetailsResponse

    @PUT("/api/v1/promo/activate/{code}")
    suspend fun activateGiftCode(@Path("code") code: String): GiftCodeActivationResponse

    /**
     * A POST with an empty body, whose reply decodes into SubscriptionInfoData, the same model
     * isSubscribed returns.
     */
    @POST("/api/v1/purchases/notify")
    suspend fun notifyWasSubscribed(): SubscriptionInfoData

}

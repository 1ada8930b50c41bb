/*
 * Turns chat-practice network responses into ChatMessageItem lists, next-phrase items and
 * start/progress data for two modes: scripted regular chats and free-speaking chats. Each start
 * method stores the partner theme (and, for free speaking, the partner image), and later message
 * builders read them, so a start method should run before progress or answer messages are built.
 * Every non-empty media path is rewritten to a local proxy URL, and the user's own recordings are
 * cached before items are built. Free-speaking hints and translations live in process-wide maps
 * that a cache call fills and a getter reads back.
 */
package com.alralia.alralia.modules.chatpractice.services

import com.danikula.videocache.HttpProxyCacheServer
import com.alralia.alralia.extensions.cacheUrlAsync
import com.alralia.alralia.extensions.cleaned
import com.alralia.alralia.extensions.getRecognizedWordsIndices
import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem
import com.alralia.alralia.modules.chatpractice.model.ChatGoalType
import com.alralia.alralia.modules.chatpractice.model.ChatMessageItem
import com.alralia.alralia.modules.chatpractice.model.ChatPhraseContentType
import com.alralia.alralia.modules.chatpractice.model.ChatVoiceType
import com.alralia.alralia.modules.chatpractice.model.NextPhraseItem
import com.alralia.alralia.modules.chatpractice.model.PartnerMessageTheme
import com.alralia.alralia.modules.chatpractice.networking.ChatPracticeNetworkingInput
import com.alralia.alralia.modules.readingchats.model.ChatDifficulty
import com.alralia.alralia.networking.model.chatpractice.ChatPhrase
import com.alralia.alralia.networking.model.chatpractice.FreeSpeakingHintRequest
import com.alralia.alralia.networking.model.chatpractice.FreeSpeakingTranslateRequest
import com.alralia.alralia.networking.model.practice.WordIndex
import com.alralia.alralia.services.grammar.model.GrammarResult
import com.alralia.alralia.services.pronunciation.PronunciationServiceType
import com.alralia.alralia.services.pronunciation.model.ProcessedPronunciationResult
import com.alralia.alralia.services.remoteconfig.model.FreeSpeakingConfig
import com.alralia.alralia.services.remoteconfig.model.PronunciationSettings

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Holds per-chat settings. chatDifficulty and showAudioOnly can change after construction and only
 * affect items built afterwards.
 */
class ChatDataService(
    private val chatPracticeNetworking: ChatPracticeNetworkingInput,
    internal val proxy: HttpProxyCacheServer,
    private val translationsEnabled: Boolean,
    private val pronunciationSettings: PronunciationSettings,
    private val freeSpeakingConfig: FreeSpeakingConfig,
    private val isAlraLiaApp: Boolean,
    private var chatDifficulty: ChatDifficulty,
    private val isFreeSpeaking: Boolean,
    private val chatId: Int,
    private var showAudioOnly: Boolean,
) {
    // region Const
    companion object {
        /**
         * Reported as the partner name in every FreeSpeakingChatStartData.
         */
        private const val FREE_SPEAKING_PARTNER_NAME = "Free Speaking"
        /**
         * Companion-level, so these maps are shared by every ChatDataService instance and live as
         * long as the process. Entries are only added, never removed.
         */
        private val freeSpeakingHints = mutableMapOf<FreeSpeakingHintRequest, String>()
        private val freeSpeakingTranslations = mutableMapOf<String, String>()
    }
    // endregion

    // region Variables
    private val showFavorites: Boolean
        get() = isAlraLiaApp && chatDifficulty != ChatDifficulty.GUIDED_SPEAKING

    /**
     * Stays DEFAULT until a start method parses the server theme. createUserAnswerMessage and the
     * progress methods copy whatever value is current.
     */
    private var partnerMessageTheme: PartnerMessageTheme = PartnerMessageTheme.DEFAULT
    /**
     * Set only by getFreeSpeakingChatStartData and passed into every free-speaking message built
     * afterwards.
     */
    private var freeSpeakingPartnerImage = ""
    // endregion

    // region Settings
    fun setChatDifficulty(difficulty: ChatDifficulty) {
        // Also changes showFavorites, which is recomputed on each read. It changes the difficulty
        // string sent to getChatDetails and deleteChat, but not items already built.
        chatDifficulty = difficulty
    }

    fun setShowAudioOnly(showAudioOnly: Boolean) {
        this.showAudioOnly = showAudioOnly
    }
    // endregion

    // region Regular Chat
    suspend fun getRegularChatStartData(): RegularChatStartData? {
        // The difficulty goes to the server as its enum toString(), so renaming an enum constant
        // changes the request.
        val result = chatPracticeNetworking.getChatDetails(chatId, chatDifficulty.toString())

        // A null response means the request failed, and it is passed on as null with no state
        // changed.
        if (result == null) return null

        partnerMessageTheme = PartnerMessageTheme.parse(result.theme)

        // All audio sources of the user's phrases first, then all video sources
        val userPhrases = result.phrases.filter { it.isUserPhrase }
        // Null sources are dropped here and empty strings are skipped in precacheUsersMediaData.
        val audioAndVideo = userPhrases.mapNotNull { it.progress?.audioSource } + userPhrases.mapNotNull { it.progress?.videoSource }
        // Runs before any item is built, so the user's recordings are already cached when their
        // proxy URLs are handed out below.
        precacheUsersMediaData(audioAndVideo)
        val chatMessageItemList = result.phrases.map {
            val chatMessageItem = ChatMessageItem(it.id, it.pronunciation.id, it.isUserPhrase, chatDifficulty,
                contentType = ChatPhraseContentType.parse(it.contentType), quality = it.progress?.quality ?: 0f,
                showFavorites = showFavorites, partnerMessageTheme = partnerMessageTheme,
                translationsEnabled = translationsEnabled, showAudioOnly = showAudioOnly)
            // Only user phrases take their data from progress. Partner phrases are filled from
            // content by setPartnerMessageFields.
            if (it.isUserPhrase) {
                // In guided speaking the bubble shows what the user actually said rather than the
                // scripted line, so it is empty if nothing was recognized.
                chatMessageItem.text = if (chatDifficulty == ChatDifficulty.GUIDED_SPEAKING) {
                    it.progress?.recognizedText ?: ""
                }
                else {
                    it.content.textSource ?: ""
                }
                chatMessageItem.translation = if (!translationsEnabled) "" else it.content.textLocalized ?: ""
                // An empty or missing path becomes "" instead of a proxy URL, and the UI can treat
                // "" as no media.
                chatMessageItem.audioSource = it.progress?.audioSource?.takeIf { path -> path.isNotEmpty() }?.let { source ->
                    proxy.getProxyUrl(source)
                } ?: ""
                chatMessageItem.videoSource = it.progress?.videoSource?.takeIf { path -> path.isNotEmpty() }?.let { source ->
                    proxy.getProxyUrl(source)
                } ?: ""
                chatMessageItem.coverImage = it.progress?.preview ?: ""
                // Marks which words of the scripted text appear in the recognized text. With no
                // textSource the list is empty, and with no recognized text the comparison runs
                // against "".
                chatMessageItem.recognizedIndices = it.content.textSource?.getRecognizedWordsIndices(it.progress?.recognizedText ?: "") ?: emptyList()
                // Only pronunciation phrases get a phoneme result. It always uses the beginner
                // sensitivity, whatever the chat difficulty.
                if (chatMessageItem.contentType == ChatPhraseContentType.PRONUNCIATION) {
                    chatMessageItem.pronunciationResult = PronunciationServiceType.processRecognitionResult(
                        transcription = it.content.transcription?.cleaned ?: "",
                        sensitivity = pronunciationSettings.beginnerSensitivity,
                        results = it.progress?.phonemesProbabilities ?: listOf(),
                        targetSymbols = it.content.getTargetSymbols()
                    )
                }
                // Each missing field defaults to zero or empty, so a GrammarResult is built for
                // every user phrase, even one with no progress.
                val guidedSpeakingSimilarity = it.progress?.guidedSpeakingSimilarity ?: 0.0f
                val guidedSpeakingCorrectedText = it.progress?.guidedSpeakingCorrectedText ?: ""
                val guidedSpeakingInserts = it.progress?.guidedSpeakingInserts ?: emptyList()
                val guidedSpeakingDeletions = it.progress?.guidedSpeakingDeletions ?: emptyList()
                val guidedSpeakingReplaces = it.progress?.guidedSpeakingReplaces ?: emptyList()
                val guidedSpeakingEquals = it.progress?.guidedSpeakingEquals ?: emptyList()
                val guidedSpeakingRecognizedSentenceList = it.progress?.guidedSpeakingRecognizedSentenceList ?: emptyList()
                val guidedSpeakingImprovedSentenceList = it.progress?.guidedSpeakingImprovedSentenceList ?: emptyList()
                // The last two constructor slots are left null here. The free-speaking path fills
                // the first of them with nativeness.
                chatMessageItem.grammarResult = GrammarResult(
                    guidedSpeakingSimilarity,
                    guidedSpeakingCorrectedText,
                    guidedSpeakingInserts,
                    guidedSpeakingDeletions,
                    guidedSpeakingReplaces,
                    guidedSpeakingEquals,
                    guidedSpeakingRecognizedSentenceList,
                    guidedSpeakingImprovedSentenceList,
                    null,
                    null)
            }
            else {
                setPartnerMessageFields(chatMessageItem, it)
            }
            chatMessageItem
        }

        // With no next phrase the EMPTY item is returned instead of null.
        val nextPhraseItem = if (result.next != null) {
            NextPhraseItem(result.next, translationsEnabled, showFavorites, chatDifficulty)
        }
        else {
            NextPhraseItem.EMPTY
        }

        return RegularChatStartData(
            result.title,
            result.partner.name,
            result.totalPhrasesCount,
            result.started,
            result.isUserPhraseMap ?: emptyList(),
            chatMessageItemList,
            nextPhraseItem
        )
    }

    /**
     * Each launch sits inside its own coroutineScope, which suspends until that child finishes.
     * URLs are therefore cached one after another, and the caller resumes only after all uncached
     * ones are processed.
     */
    private suspend fun precacheUsersMediaData(urls: List<String>) {
        for (url in urls) {
            // Empty URLs and URLs already in the proxy cache are skipped. For example, a list of
            // one cached URL, one empty string and one new URL starts only one caching job.
            if (url.isNotEmpty() && !proxy.isCached(url)) {
                coroutineScope {
                    launch(Dispatchers.IO) {
                        proxy.cacheUrlAsync(url)
                    }
                }
            }
        }
    }

    /**
     * Fills display fields by content type. Watch-video, picture and loop items get only the
     * fields they use, and every other type is treated as a spoken text message.
     */
    private fun setPartnerMessageFields(chatMessageItem: ChatMessageItem, item: ChatPhrase) {
        when(chatMessageItem.contentType) {
            ChatPhraseContentType.WATCH_VIDEO -> {
                // Missing id and duration default to 0, so a broken watch-video item still builds.
                chatMessageItem.watchVideoId = item.content.id ?: 0
                chatMessageItem.watchVideoDuration = item.content.duration ?: 0f
                chatMessageItem.text = item.content.name ?: ""
                chatMessageItem.coverImage = item.content.preview ?: ""
            }
            ChatPhraseContentType.PICTURE -> {
                chatMessageItem.coverImage = item.content.fileSource ?: ""
            }
            ChatPhraseContentType.VIDEO_LOOP -> {
                chatMessageItem.coverImage = item.content.coverSource ?: ""
                // Unlike the picture case, the loop file is played through the proxy and its cover
                // is shown directly.
                chatMessageItem.videoSource = item.content.fileSource?.takeIf { it.isNotEmpty() }?.let { proxy.getProxyUrl(it) } ?: ""
            }
            else -> {
                chatMessageItem.text = item.content.textSource ?: ""
                // When translations are disabled the localized text is dropped even if the server
                // sent it.
                chatMessageItem.translation = if (!translationsEnabled) "" else item.content.textLocalized ?: ""
                chatMessageItem.audioSource = item.content.audioSource?.takeIf { path -> path.isNotEmpty() }?.let { source ->
                    proxy.getProxyUrl(source)
                } ?: ""
                chatMessageItem.videoSource = item.content.fileSource?.takeIf { path -> path.isNotEmpty() }?.let { source ->
                    proxy.getProxyUrl(source)
                } ?: ""
                chatMessageItem.alignedTextItems = item.content.alignedText ?: emptyList()
                chatMessageItem.coverImage = item.content.coverSource ?: ""
            }
        }
    }
    // endregion

    // region Free Speaking
    suspend fun getFreeSpeakingChatStartData(): FreeSpeakingChatStartData? {
        // Uses only the chat id. Free-speaking chats have no difficulty parameter.
        val result = chatPracticeNetworking.getFreeSpeakingChatDetails(chatId)

        if (result == null) return null

        partnerMessageTheme = PartnerMessageTheme.parse(result.theme)
        // Missing images become "", and every free-speaking message built after this point carries
        // this value.
        freeSpeakingPartnerImage = result.smallestImage ?: ""

        // All audio files of the user's messages first, then all video files
        val userMessages = result.messages.filter { it.isUserPhrase }
        val audioAndVideo = userMessages.mapNotNull { it.audio } + userMessages.mapNotNull { it.video }
        precacheUsersMediaData(audioAndVideo)

        val messages = mutableListOf<ChatMessageItem>()
        // Goals whose type could not be parsed are dropped from the list shown to the user.
        val goals = result.goals.map { ChatGoalItem(it) }.filter { it.goalType != ChatGoalType.UNDEFINED }
        for (item in result.messages) {
            val chatMessageItem = ChatMessageItem(item.id, isUserPhrase = item.isUserPhrase,
                quality = item.quality ?: 0f, contentType = ChatPhraseContentType.FREE_SPEAKING,
                partnerMessageTheme = partnerMessageTheme, text = item.message,
                translation = getCachedFreeSpeakingTranslation(item.message) ?: "",
                audioSource = if (item.audio.isNullOrEmpty()) "" else proxy.getProxyUrl(item.audio),
                videoSource = if (item.video.isNullOrEmpty()) "" else proxy.getProxyUrl(item.video),
                coverImage = item.preview ?: "", showFavorites = false, showAudioOnly = showAudioOnly,
                translationsEnabled = translationsEnabled, chatDifficulty = chatDifficulty, freeSpeakingPartnerImage = freeSpeakingPartnerImage)

            // Only user messages carry grammar analysis, and nativeness fills the ninth
            // GrammarResult slot.
            if (item.isUserPhrase) {
                chatMessageItem.grammarResult = GrammarResult(
                    item.similarity ?: 0f,
                    item.correctedText ?: "",
                    item.inserts ?: emptyList(),
                    item.deletions ?: emptyList(),
                    item.replaces ?: emptyList(),
                    item.equals ?: emptyList(),
                    item.recognizedSentenceList ?: emptyList(),
                    item.improvedSentenceList ?: emptyList(),
                    item.nativeness,
                    null
                )
            }
            messages.add(chatMessageItem)
        }

        // The completion check counts the unfiltered server goals, so undefined goals still count
        // toward the total.
        if (result.completed && result.goals.size == result.passedGoals) {
            ChatMessageItem.createNewMessage(ChatPhraseContentType.GOALS_ACHIEVED, chatDifficulty, translationsEnabled)
                .apply {
                    freeSpeakingGoals = goals
                    // The goals card goes just before the last message. For 5 messages it is
                    // inserted at index 4, and the old last message moves to index 5. With 0 or 1
                    // messages the check 0 > 0 fails and the card is appended at the end.
                    if (messages.size - 1 > 0) messages.add(messages.size - 1, this) else messages.add(this)
                }
        }

        // Free-speaking next phrases carry no server content, only the recording length limit from
        // remote config.
        val nextPhraseItem = NextPhraseItem.createFreeSpeakingNextPhrase(freeSpeakingConfig.maxRecordingDurationMs)

        return FreeSpeakingChatStartData(result.chatId, FREE_SPEAKING_PARTNER_NAME, result.isNew, result.completed, goals, result.passedGoals,
            messages, nextPhraseItem, ChatVoiceType.parse(result.voiceType ?: ""), result.description ?: "", result.maxUsersPhraseCount ?: 0)
    }

    fun createUserAnswerMessage(nextPhrase: NextPhraseItem, recordedAudioPath: String, recordedVideoPath: String, recordedImagePath: String,
                                recognizedText: String, recognizedIndices: List<WordIndex>, processedRecognitionResult: ProcessedPronunciationResult,
                                grammarResult: GrammarResult?, quality: Float): ChatMessageItem {
        // Builds the user's own bubble straight from the local recording paths, without proxying.
        // Free-speaking and guided-speaking bubbles show the recognized text, and scripted chats
        // show the expected phrase text.
        return ChatMessageItem(nextPhrase.id, nextPhrase.phraseId, true, chatDifficulty,
            audioSource = recordedAudioPath, videoSource = recordedVideoPath, coverImage = recordedImagePath,
            text = if (isFreeSpeaking || chatDifficulty == ChatDifficulty.GUIDED_SPEAKING) recognizedText else nextPhrase.text,
            translation = nextPhrase.translation, recognizedIndices = recognizedIndices,
            translationsEnabled = translationsEnabled, pronunciationResult = processedRecognitionResult,
            grammarResult = grammarResult, contentType = nextPhrase.contentType, quality = quality,
            showFavorites = nextPhrase.showFavorites, partnerMessageTheme = partnerMessageTheme, showAudioOnly = showAudioOnly)
    }

    suspend fun deleteChat() {
        // Free-speaking chats are deleted by id only, and regular chats by id and difficulty.
        if (isFreeSpeaking) {
            chatPracticeNetworking.deleteFreeSpeakingChat(chatId)
        } else {
            chatPracticeNetworking.deleteChat(chatId, chatDifficulty.toString())
        }
    }
    // endregion

    // region Progress
    suspend fun sendRegularChatProgress(progressParams: RegularChatProgressRequestParams): ChatProgressResponse? {
        // A null response leaves nothing changed and is returned as null.
        val data = chatPracticeNetworking.saveChatPhraseProgress(progressParams)

        if (data == null) return null

        // A missing next answer becomes EMPTY, which follows the same rule as
        // getRegularChatStartData.
        val nextPhrase = if (data.nextAnswer != null) {
            NextPhraseItem(data.nextAnswer, translationsEnabled, showFavorites, chatDifficulty)
        }
        else {
            NextPhraseItem.EMPTY
        }

        // Every returned phrase goes through setPartnerMessageFields, whether or not it is a user
        // phrase, and gets no quality or progress fields.
        val nextPhrases = data.nextPhrases?.map {
            val chatMessageItem = ChatMessageItem(it.id, it.pronunciation.id, it.isUserPhrase, chatDifficulty,
                contentType = ChatPhraseContentType.parse(it.contentType), showFavorites = showFavorites,
                partnerMessageTheme = partnerMessageTheme, translationsEnabled = translationsEnabled, showAudioOnly = showAudioOnly)
            setPartnerMessageFields(chatMessageItem, it)
            chatMessageItem
        } ?: emptyList()

        // A missing chat quality is reported as 0.
        return ChatProgressResponse(data.chatQuality ?: 0.0f, nextPhrase = nextPhrase, messages = nextPhrases)
    }

    suspend fun sendFreeSpeakingProgress(progressParams: FreeSpeakingChatProgressRequestParams): ChatProgressResponse? {
        val data = chatPracticeNetworking.saveFreeSpeakingProgress(progressParams)

        if (data == null) return null

        val messages = mutableListOf<ChatMessageItem>()
        // Uses the same goal filtering as the start path, so undefined goal types never reach the
        // UI.
        val goals = data.goals.map { ChatGoalItem(it) }.filter { it.goalType != ChatGoalType.UNDEFINED }
        // allGoalsAchieved is nullable, so a null value counts as not achieved.
        if (data.completed && data.allGoalsAchieved == true) {
            // Here the goals card is added before the new message, unlike the start path, which
            // places it before the last message.
            ChatMessageItem.createNewMessage(ChatPhraseContentType.GOALS_ACHIEVED, chatDifficulty, translationsEnabled).apply {
                freeSpeakingGoals = goals
                messages.add(this)
            }
        }

        // The reply message is optional. With none, only the goals card, if any, is returned.
        data.message?.let {
            messages.add(ChatMessageItem(it.id, isUserPhrase = it.isUserPhrase,
                quality = it.quality ?: 0f, contentType = ChatPhraseContentType.FREE_SPEAKING,
                partnerMessageTheme = partnerMessageTheme, text = it.message,
                translation = getCachedFreeSpeakingTranslation(it.message) ?: "",
                audioSource = if (it.audio.isNullOrEmpty()) "" else proxy.getProxyUrl(it.audio),
                videoSource = if (it.video.isNullOrEmpty()) "" else proxy.getProxyUrl(it.video),
                coverImage = it.preview ?: "", showFavorites = false, showAudioOnly = showAudioOnly, translationsEnabled = translationsEnabled,
                chatDifficulty = chatDifficulty, freeSpeakingPartnerImage = freeSpeakingPartnerImage))
        }

        val nextPhrase = NextPhraseItem.createFreeSpeakingNextPhrase(freeSpeakingConfig.maxRecordingDurationMs)
        // Missing fields get defaults: 0 words spoken, 0 nativeness, "A1" level, and available =
        // true, so a missing flag still allows more speaking.
        return ChatProgressResponse(data.quality ?: 0.0f, nextPhrase = nextPhrase, messages = messages,
            freeSpeakingCompleted = data.completed, freeSpeakingGoals = goals, freeSpeakingPassedGoals = data.passedGoals, freeSpeakingWordsSpoken = data.wordsSpoken ?: 0, freeSpeakingAvailable = data.available ?: true,
            freeSpeakingNativeness = data.nativeness ?: 0.0f, freeSpeakingLevel = data.averageLevel ?: "A1")
    }
    // endregion

    // region Hint and Translation
    fun getCachedFreeSpeakingHint(request: FreeSpeakingHintRequest): String? {
        // Returns null until cacheFreeSpeakingHint has stored a result for an equal request. The
        // lookup relies on the request type's equals and hashCode.
        return freeSpeakingHints[request]
    }

    suspend fun cacheFreeSpeakingHint(request: FreeSpeakingHintRequest) {
        val result = chatPracticeNetworking.freeSpeakingHint(request)
        // A failed request or an empty hint is not stored, so the getter keeps returning null and
        // a later call can retry.
        if (result != null && result.result.isNotEmpty()) {
            freeSpeakingHints[request] = result.result
        }
    }

    /**
     * Keyed by the exact message text, so any difference in spacing or case misses the cache.
     */
    fun getCachedFreeSpeakingTranslation(text: String): String? {
        return freeSpeakingTranslations[text]
    }

    suspend fun cacheFreeSpeakingTranslation(text: String) {
        val result = chatPracticeNetworking.freeSpeakingTranslate(FreeSpeakingTranslateRequest(text))
        // As with hints, only non-empty translations are stored, and a newer result replaces an
        // older one for the same text.
        if (result != null && result.result.isNotEmpty()) {
            freeSpeakingTranslations[text] = result.result
        }
    }
    // endregion
}

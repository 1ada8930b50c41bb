/*
 * Runs one chat practice session. It loads the chat's start data, shows partner messages one at a
 * time, records and scores the user's spoken or filmed answer, posts it as progress, and ends with
 * a finish, try-again or reward view. Control starts in initialize and goes to startChat, which
 * for free speaking waits until text-to-speech is ready. After that the session loops:
 * startUserAnswer starts the recognizer; the recognizer callbacks or userVideoRecorded pass the
 * recording to a content-type service; that service's listener stores a score and shows a preview;
 * sendUserAnswer posts the answer and queues the partner's replies. The results of the current
 * attempt sit in mutable fields that onRecognitionStart clears and sendUserAnswer reads. Network
 * calls run on Dispatchers.IO, and the presenter updates that follow them switch back to
 * Dispatchers.Main.
 */
package com.alralia.alralia.modules.chatpractice.interactor

import android.media.AudioAttributes
import android.media.MediaPlayer
import com.danikula.videocache.HttpProxyCacheServer
import com.alralia.alralia.extensions.getRecognizedWordsIndices
import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem
import com.alralia.alralia.modules.chatpractice.model.ChatGoalType
import com.alralia.alralia.modules.chatpractice.model.ChatMessageItem
import com.alralia.alralia.modules.chatpractice.model.ChatMessagePlaybackSpeed
import com.alralia.alralia.modules.chatpractice.model.ChatPhraseContentType
import com.alralia.alralia.modules.chatpractice.model.ChatUserAnswerMode
import com.alralia.alralia.modules.chatpractice.model.ChatVoiceType
import com.alralia.alralia.modules.chatpractice.model.NextPhraseItem
import com.alralia.alralia.modules.chatpractice.networking.ChatPracticeNetworkingInput
import com.alralia.alralia.modules.chatpractice.presenter.ChatPracticePresenterInput
import com.alralia.alralia.modules.chatpractice.services.ChatDataService
import com.alralia.alralia.modules.chatpractice.services.FreeSpeakingChatProgressRequestParams
import com.alralia.alralia.modules.chatpractice.services.RegularChatProgressRequestParams
import com.alralia.alralia.modules.readingchats.model.ChatDifficulty
import com.alralia.alralia.networking.model.chatpractice.FreeSpeakingHintRequest
import com.alralia.alralia.networking.model.practice.WordIndex
import com.alralia.alralia.networking.model.pronunciation.PronunciationResult
import com.alralia.alralia.services.analytics.internal.InternalAnalyticsInput
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2Input
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.grammar.GrammarService
import com.alralia.alralia.services.grammar.GrammarServiceType
import com.alralia.alralia.services.grammar.model.GrammarResult
import com.alralia.alralia.services.intonation.IntonationServiceType
import com.alralia.alralia.services.linking.LinkingServiceType
import com.alralia.alralia.services.linking.model.LinkingResponse
import com.alralia.alralia.services.localstorage.LocalStorageInput
import com.alralia.alralia.services.pronunciation.PronunciationServiceType
import com.alralia.alralia.services.pronunciation.model.PronunciationResponse
import com.alralia.alralia.services.recognizer.RecognizerInput
import com.alralia.alralia.services.remoteconfig.RemoteConfigServiceInput
import com.alralia.alralia.services.user.User
import com.alralia.alralia.services.user.UserInput
import java.io.IOException
import java.util.LinkedList
import java.util.Queue
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The class is its own coroutine scope backed by MainScope, so a launch without a dispatcher runs
 * on the main thread. chatDifficulty is a var because startGuidedSpeakingFromReward switches it to
 * guided speaking. challengeId is only passed through to regular progress requests and to the
 * reading-chat reward screen.
 */
class ChatPracticeInteractor(
    internal val presenter: ChatPracticePresenterInput,
    internal val localStorage: LocalStorageInput,
    private val chatPracticeNetworking: ChatPracticeNetworkingInput,
    private val recognizer: RecognizerInput,
    private val pronunciationService: PronunciationServiceType,
    private val linkingService: LinkingServiceType,
    private val intonationService: IntonationServiceType,
    private val grammarService: GrammarServiceType,
    private val remoteConfigService: RemoteConfigServiceInput,
    proxy: HttpProxyCacheServer,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val internalAnalytics: InternalAnalyticsInput,
    private val internalAnalyticsV2: InternalAnalyticsV2Input,
    internal val chatId: Int,
    private var chatDifficulty: String,
    private val challengeId: Int?,
    internal val isFreeSpeaking: Boolean,
    private val source: Source
) : ChatPracticeInteractorInput, CoroutineScope by MainScope() {

    /**
     * A new User is created per interactor. Its id keys the per-user storage flags for audio-only
     * mode and for the free-speaking tooltips.
     */
    val user: UserInput = User()

    /**
     * The phrase count of a regular chat, used as the denominator in getRegularChatProgress. It
     * stays 0 for free speaking and until the start data arrives, which keeps the progress at 0.
     */
    private var totalPhrasesCount = 0
    /**
     * The cap on user phrases that comes with free-speaking start data. When it is positive, the
     * completion rate is based on it instead of on goals.
     */
    internal var maxUsersPhraseCount = 0
    internal var chatTitle = ""
    internal var partnerName = ""
    /**
     * Indexed by message count. sendUserAnswer looks up the entry at chatMessages.size to decide
     * whether the next phrase belongs to the user. A missing index reads as false.
     */
    private var isUserPhraseMap = listOf<Boolean>()
    /**
     * Newest message first: every insert goes to index 0, so firstOrNull is the latest message.
     * processPartnerMessageQueue, sendUserAnswer and the failed-send rollback assign a new list
     * instead of only editing the old one.
     */
    internal var chatMessages = mutableListOf<ChatMessageItem>()

    /**
     * The phrase the user has to answer now. Recognizer callbacks are matched against its id, and
     * every successful progress response replaces it.
     */
    internal var nextPhrase = NextPhraseItem.EMPTY

    /**
     * Overall quality from the latest progress response. Reward screens get it rounded, and the V2
     * analytics get it divided by 100.
     */
    private var chatQuality = 0f

    /**
     * These five fields hold the results of the current attempt. onRecognitionStart resets all of
     * them, the service listeners fill them in, and sendUserAnswer copies them into the user
     * message and the progress request.
     */
    private var currentPronunciationResult: List<PronunciationResult>? = null
    private var currentPhonemesProbabilities: List<Float>? = null
    private var currentQualityFromService = 0f
    private var currentIntonationResult = ""
    private var currentGrammarResult: GrammarResult? = null

    /**
     * playNativeAudio sets at most one of the two native flags, according to the speed.
     * toggleNativeAudio reads them to decide whether a tap stops the current playback or restarts
     * at the other speed.
     */
    private var isNativeAudioPlayingNormally = false
    private var isNativeAudioPlayingSlowly = false
    private var isUserAudioPlaying = false

    /**
     * The file path of the last recording. Every content-type service reads this path, in video
     * mode as well.
     */
    private var recordedAudioPath = ""
    private var recognizedText = ""
    /**
     * The phrase id that has already received the all-words congratulation. Repeated onRecognized
     * calls for the same phrase therefore congratulate and stop recording only once. It is cleared
     * at each recognition start.
     */
    private var lastCongratulatedIndex: Int? = null

    private var recordedVideoPath = ""
    private var recordedImagePath = ""

    /**
     * Partner replies waiting to be shown. Each processPartnerMessageQueue call removes and shows
     * one message.
     */
    private var partnerMessageQueue: Queue<ChatMessageItem> = LinkedList()

    /**
     * Limits the insufficient-recognition tooltip to two showings. sendUserAnswer resets it.
     */
    private var tryAgainTooltipCounter = 0

    /**
     * These remote-config values are read once, when the interactor is built, and stay fixed for
     * the session.
     */
    private val pronunciationSettings = remoteConfigService.getPronunciationSettings()
    private val guidedSpeakingConfig = remoteConfigService.getGuidedSpeakingConfig()
    private val freeSpeakingConfig = remoteConfigService.getFreeSpeakingConfig()

    /**
     * Translations are enabled for any current language other than "en".
     */
    private val translationsEnabled = localStorage.getCurrentLanguage() != "en"

    /**
     * Fixed to true. It is passed to ChatDataService and to presentWatchVideo.
     */
    private val isAlraLiaApp = true

    /**
     * Built once from the constructor values. Difficulty and audio-only mode are changed later
     * through its setters; the service is not rebuilt.
     */
    internal val chatDataService = ChatDataService(
        chatPracticeNetworking,
        proxy,
        translationsEnabled,
        pronunciationSettings,
        freeSpeakingConfig,
        isAlraLiaApp,
        ChatDifficulty.parse(chatDifficulty),
        isFreeSpeaking,
        chatId,
        showAudioOnly = localStorage.getChatsShowAudioOnly(user.id)
    )

    // number of completed goals that were already shown to the user
    internal var freeSpeakingPassedGoals = 0

    /**
     * The id that the free-speaking progress requests and stored voice names use. It is kept apart
     * from chatId, which keys the hint requests.
     */
    internal var freeSpeakingChatId = 0
    /**
     * Comes from the start data and each progress response. For free speaking, it alone decides
     * isChatCompleted.
     */
    private var freeSpeakingCompleted = false
    private var freeSpeakingWordsSpoken = 0
    private var freeSpeakingNativeness = 0.0f
    private var freeSpeakingLevel = "A1"
    internal var freeSpeakingGoals = listOf<ChatGoalItem>()
    private var freeSpeakingAvailable = false
    private var freeSpeakingVoiceType = ChatVoiceType.MALE
    private var availableVoiceNames = listOf<String>()
    /**
     * True from hint-button down until hint-button up. After a hint download finishes, it is read
     * to decide whether the hint should still be shown.
     */
    internal val freeSpeakingHintButtonHold = AtomicBoolean(false)

    /**
     * A new player is created for each playback. The stop methods release it and set the field
     * back to null.
     */
    private var userMediaPlayer: MediaPlayer? = null

    private var nativeMediaPlayer: MediaPlayer? = null

    /**
     * Set when a partner message is shown or an answer is sent. If a completed chat finishes
     * playback while it is still false, the try-again view is shown instead of the finish view.
     */
    private var userPerformedAnyActivityInChat = false

    /**
     * A new UUID is made on every startChat. The start, close and finish analytics of one run all
     * carry it.
     */
    private var practiceSessionId = ""

    /**
     * All five service listeners are registered before the chat starts. Free speaking first asks
     * for text-to-speech setup, which answers through textToSpeechInitializationComplete; regular
     * chats start at once.
     */
    override fun initialize() {
        presenter.presentLoaderState(true)
        setRecognizerListener()
        setPronunciationListener()
        setLinkingListener()
        setIntonationListener()
        setGrammarListener()
        if (isFreeSpeaking) {
            presenter.presentTextToSpeechInitialization()
        } else {
            startChat()
        }
    }

    /**
     * The voice names stored here are the pool that startChat picks from when a free-speaking chat
     * is new.
     */
    override fun textToSpeechInitializationComplete(availableVoiceNames: List<String>) {
        this.availableVoiceNames = availableVoiceNames
        startChat()
    }

    /**
     * Loads the start data on IO, copies it into the fields and sends the start analytics. For new
     * free-speaking chats it picks a voice; then it hands the messages to startChatSetup on the
     * main thread. A null response closes the screen. Free speaking takes isNew from the response,
     * while a regular chat counts as new when it has not been started.
     */
    private fun startChat() {
        practiceSessionId = UUID.randomUUID().toString()
        launch(Dispatchers.IO) {

            // The goal-start flag sent with the start analytics is true only for chats opened from
            // the journey.
            val isGoalStart = source == Source.JOURNEY
            val messages: MutableList<ChatMessageItem>
            val isNewChat: Boolean
            if (isFreeSpeaking) {
                val response = chatDataService.getFreeSpeakingChatStartData()
                if (response == null) {
                    withContext(Dispatchers.Main) { close() }
                    return@launch
                }
                partnerName = response.partnerName
                chatTitle = response.description

                freeSpeakingChatId = response.chatId
                freeSpeakingCompleted = response.completed
                freeSpeakingPassedGoals = response.passedGoals
                nextPhrase = response.nextPhrase
                freeSpeakingGoals = response.goals
                freeSpeakingVoiceType = response.voiceType
                maxUsersPhraseCount = response.maxUsersPhraseCount

                isNewChat = response.isNew
                messages = response.messages.toMutableList()

                // The hint is fetched in advance only while the free-speaking tooltips have not
                // yet been shown for this user. The request key has the same shape as the one
                // getFreeSpeakingHintKey builds later.
                if (!localStorage.getFreeSpeakingTooltipsShown(user.id)) {
                    val userAnswer = messages.lastOrNull()?.text
                    if (!userAnswer.isNullOrEmpty()) {
                        // cache the hint for the last message if it isn't cached yet
                        val request = FreeSpeakingHintRequest(chatId, userAnswer, getCurrentFreeSpeakingGoal()?.id)
                        val hint = chatDataService.getCachedFreeSpeakingHint(request)
                        if (hint.isNullOrEmpty()) {
                            chatDataService.cacheFreeSpeakingHint(request)
                        }
                    }
                }

                // The analytics take the difficulty selected in local storage, not the
                // chatDifficulty field.
                mixpanelAnalytics.CHATS_STARTED_TOPIC(
                    partnerName,
                    chatTitle,
                    localStorage.getSelectedChatDifficulty().toString(),
                    source
                )

                internalAnalyticsV2.freeSpeakingChatStart(chatId, practiceSessionId, isGoalStart)
            } else {
                val response = chatDataService.getRegularChatStartData()
                if (response == null) {
                    withContext(Dispatchers.Main) { close() }
                    return@launch
                }
                totalPhrasesCount = response.totalPhrasesCount

                chatTitle = response.chatTitle
                partnerName = response.partnerName
                isUserPhraseMap = response.isUserPhraseMap

                nextPhrase = response.nextPhrase

                isNewChat = !response.started
                messages = response.messages.toMutableList()

                mixpanelAnalytics.CHATS_STARTED_TOPIC(
                    partnerName,
                    chatTitle,
                    localStorage.getSelectedChatDifficulty().toString(),
                    source
                )

                internalAnalyticsV2.chatStart(chatId, practiceSessionId, chatDifficulty, isGoalStart)
            }

            // Only a new free-speaking chat gets a voice. It is a random name from the voice
            // type's list that the device also offers, or the fixed fallback name when none match.
            // The name is stored under freeSpeakingChatId. For example, if the type lists three
            // names and the engine offers two of them, one of those two is chosen.
            if (isNewChat && isFreeSpeaking) {
                // save voice name to local storage
                val enabledVoices = freeSpeakingVoiceType.getVoiceNames().filter {
                    availableVoiceNames.contains(it)
                }
                if (enabledVoices.isNotEmpty()) {
                    val voiceName = enabledVoices.random()
                    localStorage.setFreeSpeakingVoiceName(freeSpeakingChatId, voiceName)
                } else {
                    localStorage.setFreeSpeakingVoiceName(freeSpeakingChatId, "en-US-language")
                }
            }

            // startChatSetup gets the loaded messages and the isNewChat flag on the main thread.
            withContext(Dispatchers.Main) {
                startChatSetup(messages, isNewChat)
            }
        }
    }

    /**
     * Replaces the pending queue with the new messages in their order. Messages left over from an
     * earlier response are dropped.
     */
    internal fun createPartnerMessageQueue(messages: List<ChatMessageItem>) {
        partnerMessageQueue = LinkedList()
        partnerMessageQueue.addAll(messages)
    }

    /**
     * Shows the next queued partner message, or hands input back to the user when the queue is
     * empty. The message is marked for autoplay and put at the top of a fresh copy of
     * chatMessages. When its playback finishes, notifyMessagePlaybackCompleted polls again, so the
     * queue empties one message per playback.
     */
    internal fun processPartnerMessageQueue() {
        partnerMessageQueue.poll()?.let {
            userPerformedAnyActivityInChat = true
            it.autoplay = true
            chatMessages = chatMessages.toMutableList()
            chatMessages.add(0, it)
            presenter.presentMessagesEnabledState(true)
            presenter.presentMessages(chatMessages)
        } ?: presenter.presentUserInputControlsView()
    }

    /**
     * The share of phrases shown so far, as a rounded percent; for example, 7 messages out of 20
     * phrases gives 35. Partner and user messages both count. A total of 0 gives 0 instead of
     * dividing by zero.
     */
    internal fun getRegularChatProgress(): Int {
        return if (totalPhrasesCount > 0) {
            (chatMessages.size.toFloat() / totalPhrasesCount.toFloat() * 100).roundToInt()
        } else {
            0
        }
    }

    /**
     * The completion rate sent on close. With a phrase cap, it is the user's phrases divided by
     * the cap, so 3 of 10 gives 0.3. Without a cap, it is passed goals divided by all goals, so 2
     * of 4 gives 0.5. With no goals it is 0.
     */
    private fun getFreeSpeakingChatCompletionRate(): Float {
        return when {
            maxUsersPhraseCount > 0 -> {
                chatMessages.count { it.isUserPhrase } / maxUsersPhraseCount.toFloat()
            }
            freeSpeakingGoals.isEmpty() -> {
                0f
            }
            else -> {
                freeSpeakingPassedGoals / freeSpeakingGoals.size.toFloat()
            }
        }
    }

    // checks whether goals are completed for freeSpeaking or progress is 100% for other chat types
    internal fun isChatCompleted(): Boolean {
        // For a regular chat, completion means progress of at least 100; for example, 20 messages
        // out of 20 phrases gives exactly 100.
        return if (isFreeSpeaking) {
            freeSpeakingCompleted
        } else {
            getRegularChatProgress() >= 100
        }
    }

    private fun setRecognizerListener() {
        recognizer.setListener(object : RecognizerInput.Callback {
            // Callbacks whose index is not the current phrase id are ignored. Each hypothesis is
            // matched word by word against the target text. The latest hypothesis is kept as
            // recognizedText for scoring and for the user message.
            override fun onRecognized(index: Int, hypothesis: String) {
                if (nextPhrase.id == index) {
                    val targetText = nextPhrase.text
                    val recognizedWordsIndices = targetText.getRecognizedWordsIndices(hypothesis)
                    recognizedText = hypothesis

                    // highlight recognized words only for speech recognition phrases
                    if (nextPhrase.isSpeechRecognition()) {
                        presenter.presentRecognitionPhrase(targetText, recognizedWordsIndices)
                    }

                    // all words of the phrase are recognized
                    val targetWords = targetText.trim().split(" ")
                    if (recognizedWordsIndices.size == targetWords.size) {
                        if (lastCongratulatedIndex != index) {
                            lastCongratulatedIndex = index
                            if (nextPhrase.isSpeechRecognition()) {
                                // congratulate and finish recording for speech recognition phrases
                                presenter.presentCongratulation()
                                finishUserAnswer()
                            }
                        }
                    }
                }
            }

            // Runs when the recording file is ready. It stores the path, stops the recording UI
            // and re-enables the phrase buttons that startUserAnswer disabled, then routes by the
            // saved answer mode. In audio mode, speech-recognition phrases go straight to the
            // preview, and other phrases go to their service first. In video mode it only reports
            // the camera session as done; the recording goes on through userVideoRecorded.
            override fun onFileRecorded(index: Int, filepath: String) {
                recordedAudioPath = filepath
                presenter.presentRecordingFinished()
                presenter.presentRecordingProgressStop()
                requestPhraseButtonsState(true)
                val userAnswerMode = ChatUserAnswerMode.getById(localStorage.getChatsAnswerMode())
                when (userAnswerMode) {
                    ChatUserAnswerMode.AUDIO -> {
                        if (nextPhrase.isSpeechRecognition()) {
                            // show preview UI for recognition
                            presenter.presentUserAudioPreview(filepath, true)
                            // show info view for insufficient recognition, ignore for other service types
                            checkRecognitionLessThanHalf()
                        } else {
                            // skip preview UI and process audio by selected service type
                            startServiceForContentType()
                        }
                    }
                    ChatUserAnswerMode.VIDEO -> {
                        presenter.presentCameraSessionCompleted()
                    }
                    else -> {
                        // ignore
                    }
                }
            }

            override fun onError(error: String) {
                presenter.presentRecognitionError()
            }

            override fun onUserIsSpeaking(isSpeaking: Boolean) {
                presenter.presentUserIsSpeaking(isSpeaking)
            }

            override fun onUserSpeechAmplitude(amplitude: Int) {
                presenter.presentUserSpeechAmplitude(amplitude)
            }

            // Clears every result of the current attempt, so a new recording cannot carry the
            // previous attempt's paths, text or scores into sendUserAnswer.
            override fun onRecognitionStart() {
                lastCongratulatedIndex = null
                recordedAudioPath = ""
                recognizedText = ""
                recordedVideoPath = ""
                recordedImagePath = ""
                currentPronunciationResult = null
                currentPhonemesProbabilities = null
                currentQualityFromService = 0f
                currentIntonationResult = ""
                currentGrammarResult = null
            }
        })
    }

    // show info view for insufficient recognition
    private fun checkRecognitionLessThanHalf() {
        // Fires when fewer than half of the target words were recognized. With 5 target words, 2
        // recognized gives 4 < 5 and shows the error and tooltip, while 3 gives 6 and does not.
        // The counter limits this to twice until an answer is sent.
        val targetText = nextPhrase.text
        val recognized = targetText.getRecognizedWordsIndices(recognizedText)
        val target = targetText.trim()
            .split(" ")
        if (recognized.size * 2 < target.size && tryAgainTooltipCounter < 2) {
            tryAgainTooltipCounter++
            presenter.presentRecognitionError()
            presenter.presentTryAgainTooltip(true)
        }
    }

    private fun setPronunciationListener() {
        // A server URL is picked at random from the remote-config list each time this listener is
        // set up. An empty list gives an empty URL.
        val serverUrl = remoteConfigService.getAndroidPronunciationServers()
            .let { serverUrls ->
                if (serverUrls.isNotEmpty()) {
                    serverUrls.random()
                } else {
                    ""
                }
            }
        pronunciationService.setServerUrl(serverUrl)
        pronunciationService.setListener(object : PronunciationServiceType.PronunciationListener {
            // Stores the raw result and probabilities, then scores the character-level
            // probabilities against the phrase transcription and target symbols. Only an exact 100
            // gets a congratulation. The preview is shown in either case. On error no score is
            // written, so the quality stays at the 0 that onRecognitionStart set.
            override fun pronunciationOnRecognized(
                response: PronunciationResponse,
                filePath: String
            ) {
                currentPronunciationResult = response.result
                currentPhonemesProbabilities = response.charLevelsProbs
                // Result 0..100
                val processResult = PronunciationServiceType.processRecognitionResult(
                    nextPhrase.transcription,
                    pronunciationSettings.beginnerSensitivity,
                    response.charLevelsProbs,
                    nextPhrase.targetSymbols
                )
                currentQualityFromService = processResult.score
                if (processResult.score == 100f) {
                    // show messages for perfect result
                    presenter.presentCongratulation()
                }

                presenter.presentTranscriptionResult(processResult)
                showPreviewUIAfterContentTypeService()
            }

            override fun pronunciationOnError(exception: Exception) {
                showPreviewUIAfterContentTypeService()
            }
        })
    }

    private fun setLinkingListener() {
        linkingService.setListener(object : LinkingServiceType.LinkingListener {
            override fun onRecognized(response: LinkingResponse) {
                // The linking check passes only when the returned label equals the phrase's
                // linking type and the result flag is true. The score is all or nothing: 100 or 0.
                val isLinkingPassed = response.label == nextPhrase.linkingType && response.result
                currentQualityFromService = when {
                    isLinkingPassed -> {
                        // show messages for perfect result
                        100f
                    }
                    else -> {
                        0f
                    }
                }
                if (isLinkingPassed) {
                    presenter.presentCongratulation()
                }
                presenter.presentLinkingResult(result = isLinkingPassed)
                showPreviewUIAfterContentTypeService()
            }

            override fun onError(exception: Exception) {
                showPreviewUIAfterContentTypeService()
            }
        })
    }

    private fun setIntonationListener() {
        intonationService.setListener(object : IntonationServiceType.IntonationListener {
            // Any returned intonation result counts as 100. The intonation player gets both the
            // user's recording and the result file, and the preview is shown without its audio
            // button. On error the answer is cancelled and no preview is shown.
            override fun onRecognized(resultFilePath: String) {
                currentIntonationResult = resultFilePath
                currentQualityFromService = 100f
                presenter.presentUserIntonationPlayer(true)
                presenter.presentIntonationResult(recordedAudioPath, currentIntonationResult)
                showPreviewUIAfterContentTypeService(showAudioButton = false)
            }

            override fun onError(exception: Exception) {
                // show error & run cancelUserAnswer
                presenter.presentRecognitionError()
                cancelUserAnswer()
            }
        })
    }

    private fun setGrammarListener() {
        grammarService.setListener(object : GrammarServiceType.GrammarListener {

            // The score is 50 for meaning plus 50 for grammar, so only an answer that passes both
            // reaches 100 and counts as a success. Free speaking judges meaning by the nativeness
            // check, and a missing nativeness counts as failed. Guided speaking compares
            // similarity with the remote-config threshold. For example, similarity 0.8 with
            // threshold 0.7 plus a grammar mistake scores 50 and gets no congratulation.
            // recognizedText is replaced by the service's transcript.
            override fun onRecognized(textResult: String, grammarResult: GrammarResult) {
                recognizedText = textResult
                currentGrammarResult = grammarResult

                val isSuccess: Boolean
                if (isFreeSpeaking) {
                    val hasMeaningSimilarity = grammarResult.nativeness?.isCorrect() ?: false
                    val hasCorrectGrammar = grammarResult.isCorrectGrammar()
                    val meaningScore = if (hasMeaningSimilarity) 50f else 0f
                    val grammarScore = if (hasCorrectGrammar) 50f else 0f
                    currentQualityFromService = meaningScore + grammarScore
                    isSuccess = currentQualityFromService == 100f
                    presenter.presentFreeSpeakingResult(
                        textResult,
                        grammarResult.correctedSentence,
                        grammarResult.getImprovedIndices(),
                        grammarResult.getMistakeIndices(textResult),
                        grammarResult.nativeness
                    )
                } else if (nextPhrase.isGuidedSpeaking()) {
                    val hasMeaningSimilarity =
                        grammarResult.similarity >= guidedSpeakingConfig.similaritySensitivity
                    val hasCorrectGrammar = grammarResult.isCorrectGrammar()
                    val meaningScore = if (hasMeaningSimilarity) 50f else 0f
                    val grammarScore = if (hasCorrectGrammar) 50f else 0f
                    currentQualityFromService = meaningScore + grammarScore
                    isSuccess = currentQualityFromService == 100f
                    // display inline feedback
                    presenter.presentGuidedSpeakingResult(
                        targetText = nextPhrase.text,
                        correctMeaning = hasMeaningSimilarity,
                        textResult,
                        grammarResult.correctedSentence,
                        grammarResult.getImprovedIndices(),
                        grammarResult.getMistakeIndices(textResult)
                    )
                } else {
                    // other phrase types don't use the grammar result
                    isSuccess = false
                }

                if (isSuccess) {
                    // show messages for perfect result
                    presenter.presentCongratulation()
                }

                // process result for UI
                showPreviewUIAfterContentTypeService()
            }

            // The answer is always cancelled first. A text-length-limit failure also shows its own
            // warning.
            override fun onError(exception: Exception) {
                // show error & run cancelUserAnswer
                presenter.presentRecognitionError()
                cancelUserAnswer()
                if (exception is GrammarService.TextLengthLimitException) {
                    presenter.presentTextLengthLimitWarning()
                }
            }
        })
    }

    /**
     * A tap on the speed that is already playing stops it. Any other tap stops native audio, the
     * user's recording and all list recordings, then plays at the requested speed. Because &&
     * binds tighter than ||, the test reads as (playing normally and not slow) or (playing slowly
     * and slow).
     */
    override fun toggleNativeAudio(slowMode: Boolean) {
        if (isNativeAudioPlayingNormally && !slowMode || isNativeAudioPlayingSlowly && slowMode) {
            stopNativeAudio()
        } else {
            stopNativeAudio()
            stopUserAudio()
            requestStopPlayingAllRecordings()
            playNativeAudio(slowMode)
        }
    }

    override fun requestStopPlayingAllRecordings() {
        presenter.presentStopPlayingAllRecordings()
    }

    override fun requestStopPlayingAllRecordingsExcluding(excludingIndex: Int) {
        presenter.presentStopPlayingAllRecordingsExcluding(excludingIndex)
    }

    override fun requestStopIntonationAudio() {
        presenter.presentStopIntonationAudio()
    }

    override fun requestGoalsDetails() {
        presenter.presentGoalsDetailsModal(freeSpeakingGoals)
    }

    /**
     * Does nothing until the current attempt has a grammar result. The suggestions are shown for
     * the attempt's recognized text.
     */
    override fun onUserAnswerGrammarClicked() {
        currentGrammarResult?.let {
            stopNativeAudio()
            stopUserAudio()
            requestStopIntonationAudio()
            showGrammarSuggestions(recognizedText, it)
        }
    }

    /**
     * itemIndex counts into chatMessages, where newest is first. An index out of range, or a
     * message without a grammar result, does nothing.
     */
    override fun onChatMessageGrammarClicked(itemIndex: Int) {
        chatMessages.getOrNull(itemIndex)?.let {
            it.grammarResult?.let { grammarResult ->
                stopNativeAudio()
                requestStopIntonationAudio()
                requestStopPlayingAllRecordings()
                showGrammarSuggestions(it.text, grammarResult)
            }
        }
    }

    private fun showGrammarSuggestions(recognizedSentence: String, grammarResult: GrammarResult) {
        presenter.presentGrammarSuggestions(
            recognizedSentence,
            grammarResult.correctedSentence,
            grammarResult.getMistakeIndices(recognizedSentence),
            grammarResult.getImprovedIndices()
        )
    }

    /**
     * The first goal in list order that is not completed. Returns null when every goal is done or
     * the list is empty.
     */
    internal fun getCurrentFreeSpeakingGoal(): ChatGoalItem? {
        return freeSpeakingGoals.find { !it.completed }
    }

    /**
     * The key uses the text of the newest message, or an empty string when there are no messages,
     * plus the current goal. Reading from and writing to the cache both build the key through this
     * method, so the two match.
     */
    internal fun getFreeSpeakingHintKey(): FreeSpeakingHintRequest {
        val userAnswer = chatMessages.firstOrNull()?.text ?: ""
        return FreeSpeakingHintRequest(chatId, userAnswer, getCurrentFreeSpeakingGoal()?.id)
    }

    /**
     * A cached hint is shown at once. Otherwise a downloading state is shown and the hint is
     * fetched on IO. Back on main, it is shown only if the button is still held, so releasing
     * during the download keeps it hidden. If the cache still has no hint, an empty string is
     * shown.
     */
    override fun onFreeSpeakingHintButtonDown() {
        freeSpeakingHintButtonHold.set(true)
        val hint = chatDataService.getCachedFreeSpeakingHint(getFreeSpeakingHintKey())
        if (hint.isNullOrEmpty()) {
            presenter.presentFreeSpeakingHintDownloading()
            launch(Dispatchers.IO) {
                chatDataService.cacheFreeSpeakingHint(getFreeSpeakingHintKey())
                withContext(Dispatchers.Main) {
                    // show the hint only while the button is still held
                    if (freeSpeakingHintButtonHold.get()) {
                        presenter.presentFreeSpeakingHint(
                            visible = true,
                            chatDataService.getCachedFreeSpeakingHint(getFreeSpeakingHintKey()) ?: ""
                        )
                    }
                }
            }
        } else {
            presenter.presentFreeSpeakingHint(visible = true, hint)
        }
    }

    /**
     * The hold flag is cleared before hiding, so a download that finishes later does not show the
     * hint again.
     */
    override fun onFreeSpeakingHintButtonUp() {
        freeSpeakingHintButtonHold.set(false)
        presenter.presentFreeSpeakingHint(visible = false, "")
    }

    /**
     * An index out of range returns early. Otherwise the translation of the item's text is cached
     * on IO, and the whole list is shown again on main; the message item itself is not changed
     * here.
     */
    override fun onTranslationRequested(itemIndex: Int) {
        val item = chatMessages.getOrNull(itemIndex) ?: return
        launch(Dispatchers.IO) {
            chatDataService.cacheFreeSpeakingTranslation(item.text)
            withContext(Dispatchers.Main) {
                presenter.presentMessages(chatMessages)
            }
        }
    }

    /**
     * Hides the start screen and shows the first queued partner message.
     */
    override fun startFreeSpeakingFromStartScreen() {
        presenter.hideFreeSpeakingStartScreen()
        processPartnerMessageQueue()
    }

    /**
     * Flips the stored per-user flag and passes the new value to the data service and to every
     * current message before the UI updates. The analytics event depends on the new mode.
     */
    override fun requestShowAudioOnlyChange() {
        val showAudioOnly = !localStorage.getChatsShowAudioOnly(user.id)
        localStorage.setChatsShowAudioOnly(user.id, showAudioOnly)
        chatDataService.setShowAudioOnly(showAudioOnly)
        chatMessages.forEach { it.showAudioOnly = showAudioOnly }
        presenter.presentShowAudioOnlyButton(showAudioOnly)
        presenter.presentItemsShowAudioOnlyState()

        // track

        if (showAudioOnly) {
            mixpanelAnalytics.CHATS_TAPPED_LISTEN_MODE()
        } else {
            mixpanelAnalytics.CHATS_TAPPED_READ_MODE()
        }
    }

    /**
     * The tooltips are shown at most once per user: the flag is stored before they are presented.
     */
    override fun checkFreeSpeakingTooltips() {
        if (!localStorage.getFreeSpeakingTooltipsShown(user.id)) {
            localStorage.setFreeSpeakingTooltipsShown(user.id, true)
            presenter.presentFreeSpeakingTooltips()
        }
    }

    /**
     * A new MediaPlayer is created for each playback, and the flags are set before the
     * asynchronous prepare, so toggleNativeAudio sees playback as running at once. The speed is
     * set right after start: 0.5 for slow, 1.0 otherwise. Returning false from the error listener
     * lets MediaPlayer call the completion listener as well. An IOException from setDataSource
     * tears everything down through stopNativeAudio.
     */
    private fun playNativeAudio(slowMode: Boolean) {
        mixpanelAnalytics.CHATS_TAPPED_NATIVE_PHRASE(
            partnerName,
            chatTitle,
            chatDifficulty,
            nextPhrase.text
        )
        isNativeAudioPlayingNormally = !slowMode
        isNativeAudioPlayingSlowly = slowMode

        presenter.presentNativeAudioAnimationPlay(slowMode)

        nativeMediaPlayer = MediaPlayer()
        nativeMediaPlayer?.let {
            it.setOnCompletionListener {
                isNativeAudioPlayingNormally = false
                isNativeAudioPlayingSlowly = false
                presenter.presentNativeAudioAnimationStop()
            }
            it.setOnErrorListener { _, _, _ ->
                isNativeAudioPlayingNormally = false
                isNativeAudioPlayingSlowly = false
                presenter.presentNativeAudioAnimationStop()
                false
            }
            it.setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()
            )
            try {
                it.setDataSource(nextPhrase.audioSource)
                it.setOnPreparedListener { mediaPlayer ->
                    mediaPlayer.start()
                    mediaPlayer.playbackParams = mediaPlayer.playbackParams.setSpeed(
                        if (slowMode) {
                            0.5f
                        } else {
                            1.0f
                        }
                    )
                }
                it.prepareAsync()
            } catch (e: IOException) {
                stopNativeAudio()
            }
        }
    }

    /**
     * Also works when no player exists: the null checks skip stop and reset. Exceptions from stop
     * or reset are ignored, and the finally block still releases the player and clears the
     * reference, so the next playback starts with a new one.
     */
    override fun stopNativeAudio() {
        isNativeAudioPlayingNormally = false
        isNativeAudioPlayingSlowly = false
        presenter.presentNativeAudioAnimationStop()
        try {
            nativeMediaPlayer?.let {
                if (it.isPlaying) {
                    it.stop()
                }
            }
            nativeMediaPlayer?.reset()
        } catch (e: Exception) {
            // ignore
        } finally {
            nativeMediaPlayer?.release()
            nativeMediaPlayer = null
        }
    }

    /**
     * Starting the user's recording stops native audio first. Stopping it touches only the user's
     * player.
     */
    override fun toggleUserAudio() {
        if (isUserAudioPlaying) {
            stopUserAudio()
        } else {
            stopNativeAudio()
            playUserAudio()
        }
    }

    /**
     * With no recorded path, nothing plays and the flags stay as they are. Otherwise this follows
     * the same create, prepare and start pattern as playNativeAudio, at normal speed.
     */
    private fun playUserAudio() {
        if (recordedAudioPath.isNotEmpty()) {
            isUserAudioPlaying = true
            presenter.presentReplayUserAudioButtonState(true)
            userMediaPlayer = MediaPlayer()
            userMediaPlayer?.let {
                it.setOnCompletionListener {
                    isUserAudioPlaying = false
                    presenter.presentReplayUserAudioButtonState(false)
                }
                it.setOnErrorListener { _, _, _ ->
                    isUserAudioPlaying = false
                    presenter.presentReplayUserAudioButtonState(false)
                    false
                }
                it.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build()
                )
                try {
                    it.setDataSource(recordedAudioPath)
                    it.setOnPreparedListener { mediaPlayer -> mediaPlayer.start() }
                    it.prepareAsync()
                } catch (e: IOException) {
                    stopUserAudio()
                }
            }
        }
    }

    /**
     * Same teardown as stopNativeAudio: the flag and button state are reset first, errors are
     * ignored, and the player is always released and cleared.
     */
    override fun stopUserAudio() {
        isUserAudioPlaying = false
        presenter.presentReplayUserAudioButtonState(false)
        try {
            userMediaPlayer?.let {
                if (it.isPlaying) {
                    it.stop()
                }
            }
            userMediaPlayer?.reset()
        } catch (e: java.lang.Exception) {
            // ignore
        } finally {
            userMediaPlayer?.release()
            userMediaPlayer = null
        }
    }

    override fun requestPhraseButtonsState(enabled: Boolean) {
        presenter.presentPhraseButtonsState(enabled)
    }

    override fun requestBottomPanelsHidden(withAnimation: Boolean) {
        presenter.presentBottomPanelsHidden(withAnimation)
    }

    override fun requestContinueMessage() {
        processPartnerMessageQueue()
    }

    /**
     * Called after a message finishes playing. It clears autoplay on the newest message and
     * re-enables the list. The chat ends only when it is completed and no replies are queued;
     * otherwise the next queued message is shown. A session in which the user did nothing gets the
     * try-again view instead of the finish view.
     */
    override fun notifyMessagePlaybackCompleted() {
        chatMessages.firstOrNull()?.autoplay = false
        presenter.presentMessagesEnabledState(true)
        if (isChatCompleted() && partnerMessageQueue.isEmpty()) {
            if (userPerformedAnyActivityInChat) {
                presenter.presentFinishView()
                launch(Dispatchers.IO) {
                    trackChatFinishedEvents()
                }
            } else {
                // chat is already completed without any activity of the user
                presenter.presentTryAgainView()
            }
        } else {
            processPartnerMessageQueue()
        }
    }

    override fun saveChatUserAnswerMode(mode: ChatUserAnswerMode) {
        localStorage.setChatsAnswerMode(mode.id)
    }

    /**
     * Stops all playback and resets the hint UI for the phrase type. It disables the phrase
     * buttons, which onFileRecorded enables again, and starts the recognizer with timeouts derived
     * from the phrase and the pronunciation settings. The last argument tells the recognizer
     * whether this is a speech-recognition phrase. Video mode opens the camera, and audio mode
     * reports the camera as ready. Only free-speaking phrases show a countdown, and it uses the
     * same timeout.
     */
    override fun startUserAnswer() {
        stopNativeAudio()
        requestStopIntonationAudio()
        requestStopPlayingAllRecordings()
        presenter.presentTryAgainTooltip(false)
        presenter.showUserVoiceAndCameraContainer()
        if (nextPhrase.isGuidedSpeaking()) {
            presenter.updateGuidedSpeakingHintsAndButtons(translationsEnabled)
        } else if (nextPhrase.isFreeSpeaking()) {
            onFreeSpeakingHintButtonUp()
            presenter.hideFreeSpeakingHintButton()
        }
        requestPhraseButtonsState(false)
        val timeout = nextPhrase.calculatePhraseTimeout(pronunciationSettings.phonemesPerSecond)
        recognizer.start(
            nextPhrase.id,
            nextPhrase.text,
            timeout,
            nextPhrase.calculateEndOfSpeechTimeout(pronunciationSettings.endOfSpeechTimeout),
            nextPhrase.isSpeechRecognition()
        )
        if (ChatUserAnswerMode.getById(localStorage.getChatsAnswerMode()) == ChatUserAnswerMode.VIDEO) {
            presenter.presentCameraView()
        } else {
            presenter.presentCameraIsReady()
        }
        if (nextPhrase.isFreeSpeaking()) {
            presenter.presentRecordingProgressStart(timeout)
        }
    }

    /**
     * Only stops the recognizer; this method makes no UI changes.
     */
    override fun finishUserAnswer() {
        recognizer.stop()
    }

    /**
     * Clears the result views for the current phrase type. The recorded paths and results stay
     * until the next onRecognitionStart.
     */
    override fun cancelUserAnswer() {
        presenter.hideUserVoiceAndCameraContainer()
        if (isFreeSpeaking) {
            presenter.presentEmptyFreeSpeakingResult()
        } else if (nextPhrase.isGuidedSpeaking()) {
            presenter.presentEmptyGuidedSpeakingResult(translationsEnabled)
        } else {
            presenter.presentCleanText()
            presenter.presentCleanTranscription(nextPhrase.targetSymbols)
            presenter.presentUserIntonationPlayer(visible = false)
        }
    }

    /**
     * Commits the current attempt. It clears the result UI, stops audio, builds the user message
     * from the attempt fields and puts it at the top, updates typing and progress ahead of the
     * response, then posts the progress on IO. If the post fails, the message is removed and input
     * goes back to the user. If it succeeds, the response replaces nextPhrase and the
     * free-speaking state, newly completed goals are announced, and the chat either finishes or
     * queues the partner's replies.
     */
    override fun sendUserAnswer() {
        userPerformedAnyActivityInChat = true

        tryAgainTooltipCounter = 0
        presenter.hideUserVoiceAndCameraContainer()

        // reset results UI
        if (isFreeSpeaking) {
            presenter.presentEmptyFreeSpeakingResult()
        } else if (nextPhrase.isGuidedSpeaking()) {
            presenter.presentEmptyGuidedSpeakingResult(translationsEnabled)
        } else {
            presenter.presentCleanText()
            presenter.presentEmptyIntonationPlayers()
            presenter.presentCleanTranscription(nextPhrase.targetSymbols)
        }

        stopNativeAudio()
        stopUserAudio()
        requestStopIntonationAudio()

        // disable autoplay for all messages
        chatMessages.toMutableList().run {
            forEach { it.autoplay = false }
            chatMessages = this
        }

        // user finished recording
        val recognizedWordsIndices = nextPhrase.text.getRecognizedWordsIndices(recognizedText)

        // Computed even when no pronunciation service ran; missing probabilities become an empty
        // list.
        val processedPronunciationResult =
            PronunciationServiceType.processRecognitionResult(
                nextPhrase.transcription,
                pronunciationSettings.beginnerSensitivity,
                currentPhonemesProbabilities ?: listOf(),
                nextPhrase.targetSymbols
            )

        // Speech-recognition phrases are scored from the share of recognized words. Other types
        // take the service score, which stays 0 when the service failed or no service was started.
        val quality = if (nextPhrase.isSpeechRecognition()) {
            // calculate quality from speech recognition
            getQuality(nextPhrase.text, recognizedWordsIndices)
        } else {
            // get ready quality after corresponding service recognition
            currentQualityFromService
        }

        // add user's message
        chatMessages.add(
            0,
            chatDataService.createUserAnswerMessage(
                nextPhrase,
                recordedAudioPath,
                recordedVideoPath,
                recordedImagePath,
                recognizedText,
                recognizedWordsIndices,
                processedPronunciationResult,
                currentGrammarResult,
                quality
            )
        )
        requestBottomPanelsHidden(false)

        // Looked up at the new list size. After the user's message is added to 4 existing ones,
        // entry 5 tells whether the next phrase is the user's again. An out-of-range entry reads
        // as false, which shows partner typing unless the chat is completed or is free speaking.
        val isUserPhrase = isUserPhraseMap.getOrNull(chatMessages.size) ?: false
        if (isChatCompleted() || isUserPhrase || isFreeSpeaking) { // partner is typing only if the next phrase is the partner's
            presenter.presentPartnerIsTyping(false)
        } else {
            presenter.presentPartnerIsTyping(true)
        }
        presenter.presentMessagesEnabledState(false)
        presenter.presentMessages(chatMessages)

        // Change the bar state earlier than receiving a response from the server
        if (!isFreeSpeaking) {
            // The percent already counts the user message just added; for example, 9 of 20 gives
            // 45.
            presenter.presentProgressUpdate(getRegularChatProgress())
        }

        launch(Dispatchers.IO) {
            // Free speaking sends the ids of goals not yet completed, while regular chats send the
            // phrase id and all attempt results. A null response from either runs the rollback
            // below.
            val response = if (isFreeSpeaking) {
                val goals = freeSpeakingGoals.filter { !it.completed }.map { it.id }
                chatDataService.sendFreeSpeakingProgress(
                    FreeSpeakingChatProgressRequestParams(
                        freeSpeakingChatId,
                        recordedAudioPath,
                        recordedVideoPath,
                        recordedImagePath,
                        recognizedText,
                        currentGrammarResult,
                        quality,
                        goals
                    )
                )
            } else {
                chatDataService.sendRegularChatProgress(
                    RegularChatProgressRequestParams(
                        nextPhrase.id,
                        chatDifficulty,
                        recognizedText,
                        quality,
                        recordedAudioPath,
                        recordedVideoPath,
                        recordedImagePath,
                        currentIntonationResult,
                        currentPronunciationResult,
                        currentPhonemesProbabilities,
                        challengeId,
                        currentGrammarResult
                    )
                )
            } ?: run {
                withContext(Dispatchers.Main) {
                    // The unsaved answer is taken back, so a resend does not add it twice.
                    chatMessages = chatMessages.drop(1).toMutableList()
                    presenter.presentMessages(chatMessages)
                    // Progress is computed again after the drop, which undoes the early update
                    // made before the request.
                    if (!isFreeSpeaking) presenter.presentProgressUpdate(getRegularChatProgress())
                    presenter.presentPartnerIsTyping(false)
                    presenter.presentMessagesEnabledState(true)
                    presenter.presentUserInputControlsView()
                }
                return@launch
            }

            // The response overwrites all the free-speaking fields, for regular chats as well.
            chatQuality = response.chatQuality
            nextPhrase = response.nextPhrase
            freeSpeakingCompleted = response.freeSpeakingCompleted
            freeSpeakingWordsSpoken = response.freeSpeakingWordsSpoken
            freeSpeakingNativeness = response.freeSpeakingNativeness
            freeSpeakingLevel = response.freeSpeakingLevel
            freeSpeakingAvailable = response.freeSpeakingAvailable

            // Computed before freeSpeakingGoals is overwritten, and compared with contains, which
            // uses ChatGoalItem equality. For example, if A was already done and the response
            // marks A and B done, the new list is [B].
            val currentCompletedGoals = freeSpeakingGoals.filter { it.completed }
            val newCompletedGoals = response.freeSpeakingGoals
                .filter { it.completed }
                .filterNot { currentCompletedGoals.contains(it) }

            freeSpeakingGoals = response.freeSpeakingGoals

            // check for new completed goals
            if (freeSpeakingPassedGoals < response.freeSpeakingPassedGoals) {
                // Goals are announced only when the server's passed count rises.
                // getFreeSpeakingChatCompletionRate also reads this count when there is no phrase
                // cap.
                freeSpeakingPassedGoals = response.freeSpeakingPassedGoals
                withContext(Dispatchers.Main) {
                    presentGoalsUpdate(newCompletedGoals)
                    presenter.presentGoalsDetailsModal(newCompletedGoals)
                }
            }

            // chat is finished when it's completed and no more messages came
            val hasNewMessages = response.messages.isNotEmpty()
            if (isChatCompleted() && !hasNewMessages) {
                withContext(Dispatchers.Main) {
                    presenter.presentPartnerIsTyping(false)
                    presenter.presentMessagesEnabledState(true)
                    presenter.presentFinishView()
                }
                // The finish analytics run on the IO coroutine after the finish view is shown.
                trackChatFinishedEvents()
            } else {
                // The replies replace the queue and the first one is shown at once. The others
                // follow through notifyMessagePlaybackCompleted.
                if (hasNewMessages) {
                    withContext(Dispatchers.Main) {
                        presenter.presentPartnerIsTyping(false)
                        createPartnerMessageQueue(response.messages)
                        processPartnerMessageQueue()
                    }
                }
                withContext(Dispatchers.Main) {
                    if (!isFreeSpeaking) {
                        presenter.presentProgressUpdate(getRegularChatProgress())
                    }
                    // When there are no replies, input goes back to the user here; otherwise the
                    // queue does it once it is empty.
                    if (!hasNewMessages) {
                        presenter.presentPartnerIsTyping(false)
                        presenter.presentMessagesEnabledState(true)
                        presenter.presentUserInputControlsView()
                    }
                }
            }
        }
    }

    /**
     * The V2 events get chatQuality divided by 100, so 85 becomes 0.85, while the Mixpanel and
     * first internal events get the value unchanged.
     */
    private suspend fun trackChatFinishedEvents() {
        mixpanelAnalytics.CHATS_FINISHED_TOPIC(
            partnerName,
            chatTitle,
            chatDifficulty,
            chatQuality,
            source
        )
        internalAnalytics.eventChatFinished(chatQuality)
        if (isFreeSpeaking) {
            internalAnalyticsV2.freeSpeakingChatFinish(practiceSessionId, chatQuality / 100)
        } else {
            internalAnalyticsV2.chatFinish(practiceSessionId, chatQuality / 100)
        }
    }

    /**
     * Stops every kind of playback before destroying the recognizer.
     */
    override fun onDestroy() {
        stopNativeAudio()
        stopUserAudio()
        requestStopIntonationAudio()
        requestStopPlayingAllRecordings()
        recognizer.destroy()
    }

    /**
     * The call is ignored unless both paths are non-empty. For video it mirrors the audio branch
     * of onFileRecorded: speech-recognition phrases are previewed directly, and other phrases go
     * to their service, which still reads recordedAudioPath.
     */
    override fun userVideoRecorded(videoPath: String, imagePath: String) {
        if (videoPath.isNotEmpty() && imagePath.isNotEmpty()) {
            recordedVideoPath = videoPath
            recordedImagePath = imagePath
            if (nextPhrase.isSpeechRecognition()) {
                // show preview UI for recognition
                presenter.presentUserVideoPreview(videoPath, imagePath)
                // show info view for insufficient recognition, ignore for other service types
                checkRecognitionLessThanHalf()
            } else {
                // skip preview UI and process the recording by selected service type
                startServiceForContentType()
            }
        }
    }

    /**
     * Each service answers through the listener registered in initialize, which stores the score
     * and shows the preview; every call passes recordedAudioPath. Free speaking passes only
     * USER_PHRASE_MEANING goals, as an id-to-text map, and asks for nativeness. Guided speaking
     * passes the target text without nativeness. For any other content type nothing starts, so no
     * preview follows.
     */
    private fun startServiceForContentType() {
        when (nextPhrase.contentType) {
            ChatPhraseContentType.PRONUNCIATION -> {
                pronunciationService.recognize(
                    recordedAudioPath,
                    nextPhrase.getServiceTargetText()
                )
            }
            ChatPhraseContentType.LINKING -> {
                linkingService.recognize(recordedAudioPath)
            }
            ChatPhraseContentType.INTONATION -> {
                intonationService.recognize(
                    recordedAudioPath,
                    nextPhrase.getServiceTargetText()
                )
            }
            ChatPhraseContentType.FREE_SPEAKING -> {
                val goalSentences = freeSpeakingGoals
                    .filter { it.goalType == ChatGoalType.USER_PHRASE_MEANING }
                    .associate { it.id to it.text }
                grammarService.recognize(
                    recordedAudioPath,
                    target = null,
                    withNativeness = true,
                    goalSentences
                )
            }
            else -> {
                // guided speaking phrases are checked by the grammar service
                if (nextPhrase.isGuidedSpeaking()) {
                    grammarService.recognize(
                        recordedAudioPath,
                        nextPhrase.getServiceTargetText(),
                        withNativeness = false,
                        null
                    )
                }
            }
        }
    }

    /**
     * The preview is chosen by answer mode. The audio button is hidden only after intonation.
     */
    private fun showPreviewUIAfterContentTypeService(showAudioButton: Boolean = true) {
        when (ChatUserAnswerMode.getById(localStorage.getChatsAnswerMode())) {
            ChatUserAnswerMode.AUDIO -> {
                // show preview UI after service processing audio
                presenter.presentUserAudioPreview(recordedAudioPath, showAudioButton)
            }
            ChatUserAnswerMode.VIDEO -> {
                // show preview UI after service processing video
                presenter.presentUserVideoPreview(recordedVideoPath, recordedImagePath)
            }
            else -> {
                // ignore
            }
        }
    }

    /**
     * Logs the reward-screen try-again event, then restarts the same chat from scratch.
     */
    override fun startOverFromReward() {
        mixpanelAnalytics.CHATS_TAPPED_TRY_AGAIN_REWARD(
            partnerName, chatTitle, chatDifficulty, chatQuality
        )
        startOverCurrentChat()
    }

    /**
     * Switches the session to guided speaking in storage, in the field and in the data service
     * before restarting. Unlike startOverCurrentChat, it does not delete the chat data first.
     */
    override fun startGuidedSpeakingFromReward() {
        clearScreenBeforeStartOver()
        localStorage.setSelectedChatDifficulty(ChatDifficulty.GUIDED_SPEAKING)
        chatDifficulty = ChatDifficulty.GUIDED_SPEAKING.toString()
        chatDataService.setChatDifficulty(ChatDifficulty.GUIDED_SPEAKING)
        launch(Dispatchers.IO) {
            startChat()
        }
    }

    override fun startOverClicked() {
        mixpanelAnalytics.CHATS_TAPPED_START_OVER(partnerName, chatTitle, chatDifficulty)
        startOverCurrentChat()
    }

    /**
     * Deletes the stored chat on IO, then starts again; startChat makes a new session id.
     */
    private fun startOverCurrentChat() {
        clearScreenBeforeStartOver()
        launch(Dispatchers.IO) {
            chatDataService.deleteChat()
            startChat()
        }
    }

    /**
     * Empties the list on screen and hides the bottom panels with animation before the restart
     * loads new data.
     */
    private fun clearScreenBeforeStartOver() {
        chatMessages = mutableListOf()
        requestStopPlayingAllRecordings()
        presenter.presentMessages(chatMessages)
        requestBottomPanelsHidden(true)
    }

    override fun requestContinueChat() {
        mixpanelAnalytics.CHATS_TAPPED_CONTINUE(partnerName, chatTitle, chatDifficulty)
        presenter.presentContinueChat()
    }

    /**
     * Free speaking, guided speaking and other difficulties each get their own reward screen. For
     * guided speaking, all is the user phrases that have a grammar result, correct is those with
     * similarity at or above the threshold, and grammar is those with correct grammar. For
     * example, 5 answered phrases of which 4 are similar enough and 3 are grammatical give 5, 4
     * and 3.
     */
    override fun requireRewardScreen() {
        mixpanelAnalytics.CHATS_TAPPED_FINISH(partnerName, chatTitle, chatDifficulty, chatQuality)
        requestStopPlayingAllRecordings()
        if (isFreeSpeaking) {
            presenter.presentFreeSpeakingRewardScreen(
                chatQuality.roundToInt(),
                freeSpeakingGoals,
                freeSpeakingWordsSpoken,
                freeSpeakingNativeness.roundToInt(),
                freeSpeakingLevel,
                freeSpeakingAvailable
            )
        } else {
            // Compared as strings, since chatDifficulty is kept as a string.
            val isGuidedSpeaking = chatDifficulty == ChatDifficulty.GUIDED_SPEAKING.toString()
            if (isGuidedSpeaking) {
                val allPhrasesCount = chatMessages.count {
                    it.isUserPhrase && it.grammarResult != null
                }
                val correctPhrasesCount = chatMessages.count {
                    it.isUserPhrase &&
                            (it.grammarResult?.let { result ->
                                result.similarity >= guidedSpeakingConfig.similaritySensitivity
                            } ?: false)
                }
                val correctGrammarCount = chatMessages.count {
                    it.isUserPhrase &&
                            (it.grammarResult?.isCorrectGrammar() ?: false)
                }
                presenter.presentGuidedSpeakingRewardScreen(
                    score = chatQuality.roundToInt(),
                    allPhrasesCount,
                    correctPhrasesCount,
                    correctGrammarCount
                )
            } else {
                // The guided-speaking button is offered unless the chat was opened from the journey.
                val showGuidedSpeakingButton = source != Source.JOURNEY
                presenter.presentReadingChatRewardScreen(
                    quality = chatQuality.roundToInt(),
                    chatId,
                    challengeId,
                    showGuidedSpeakingButton
                )
            }
        }
    }

    override fun reportIssue() {
        presenter.presentIssueReportModal(chatId, chatDifficulty)
    }

    /**
     * Only logs analytics: free speaking records the recognized text, and other chats record the
     * target phrase text.
     */
    override fun onPreviewVideoPlay() {
        val userAnswerMode = ChatUserAnswerMode.getById(localStorage.getChatsAnswerMode())
        mixpanelAnalytics.CHATS_PLAYED_RECORDED_PHRASE(
            partnerName,
            chatTitle,
            chatDifficulty,
            when {
                isFreeSpeaking -> recognizedText
                else -> nextPhrase.text
            },
            userAnswerMode.name
        )
    }

    override fun onMessageVideoPlay(itemIndex: Int) {
        requestBottomPanelsHidden(true)
    }

    /**
     * The close analytics are launched on IO while close() runs at once. For a regular chat the
     * rate is progress divided by 100, so 35 becomes 0.35.
     */
    override fun closeClicked() {
        launch(Dispatchers.IO) {
            mixpanelAnalytics.CHATS_TAPPED_CLOSE(partnerName, chatTitle, chatDifficulty)
            if (isFreeSpeaking) {
                internalAnalyticsV2.freeSpeakingChatClose(
                    practiceSessionId,
                    getFreeSpeakingChatCompletionRate()
                )
            } else {
                internalAnalyticsV2.chatClose(
                    practiceSessionId,
                    getRegularChatProgress() / 100f
                )
            }
        }
        close()
    }

    override fun onNextPhraseTranslationClicked() {
        mixpanelAnalytics.CHATS_TAPPED_EXERCISE_TRANSLATE(
            partnerName,
            chatTitle,
            chatDifficulty,
            nextPhrase.text
        )
    }

    override fun checkAutoplayItem() {
        // disable messages while there's an item to autoplay
        if (chatMessages.any { it.autoplay }) {
            // notifyMessagePlaybackCompleted enables the messages again once the autoplay item has
            // finished.
            presenter.presentMessagesEnabledState(false)
        }
    }

    override fun openWatchVideo(watchVideoId: Int) {
        requestStopPlayingAllRecordings()
        presenter.presentWatchVideo(watchVideoId, isAlraLiaApp)
    }

    override fun saveMessagePlaybackSpeed(speed: ChatMessagePlaybackSpeed) {
        localStorage.setChatMessagePlaybackSpeed(speed)
    }

    override fun onUserAnswerFavoritesClicked() {
        stopNativeAudio()
        stopUserAudio()
        requestStopIntonationAudio()
        presenter.presentFavoritesScreen(
            nextPhrase.phraseId,
            nextPhrase.text,
            nextPhrase.translation,
            chatDifficulty,
            chatId,
            partnerName
        )
    }

    /**
     * itemIndex counts into the newest-first list; an index out of range does nothing.
     */
    override fun onChatMessageFavoritesClicked(itemIndex: Int) {
        chatMessages.getOrNull(itemIndex)?.let {
            stopNativeAudio()
            requestStopIntonationAudio()
            requestStopPlayingAllRecordings()
            presenter.presentFavoritesScreen(
                it.phraseId, it.text, it.translation,
                chatDifficulty, chatId, partnerName
            )
        }
    }

    private fun getQuality(text: String, recognized: List<WordIndex>): Float {
        return when {
            text.isEmpty() || recognized.isEmpty() -> {
                0f
            }
            else -> {
                val splitTarget = text.split(" ").let { list ->
                    val endIndex = list.indexOfLast { it.isNotEmpty() }
                    if (endIndex >= 0) {
                        list.subList(0, endIndex + 1)
                    } else {
                        listOf()
                    }
                }
                val allCount = splitTarget.size
                val correctCount = recognized.size
                if (correctCount < allCount) {
                    correctCount * 100f / allCount
                } else {
                    100f
                }
            }
        }
    }

    /**
     * Closing is delegated to the presenter.
     */
    override fun close() {
        presenter.close()
    }
}

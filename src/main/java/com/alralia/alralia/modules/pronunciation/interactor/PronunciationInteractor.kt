/*
 * Runs one pronunciation practice session. It loads the phrases for a pack or an episode, records
 * the user saying the current phrase, has the recording scored, and pushes states, scores, buttons
 * and one-time tooltips to the presenter. initialize fetches the phrases on an IO coroutine,
 * rebuilds scores from saved progress, and only then installs the recognizer and pronunciation
 * listeners on the main thread, so recording depends on it having finished. A recording goes
 * through startNewRecording, recognizer.start, onFileRecorded, pronunciationService.recognize and
 * pronunciationOnRecognized, which updates the per-phrase records in results and then uploads the
 * audio and saves the progress. The flags networkRequestInProgress and closeModuleRequested let
 * close wait for an upload that is still running.
 */
package com.alralia.alralia.modules.pronunciation.interactor

import android.media.AudioAttributes
import android.media.MediaPlayer
import com.danikula.videocache.HttpProxyCacheServer
import com.google.firebase.auth.FirebaseAuth
import com.alralia.alralia.extensions.cleaned
import com.alralia.alralia.extensions.getRecognizedWordsIndices
import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource
import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.modules.pronunciation.model.PronunciationPhraseItem
import com.alralia.alralia.modules.pronunciation.model.PronunciationState
import com.alralia.alralia.modules.pronunciation.networking.PronunciationNetworkingInput
import com.alralia.alralia.modules.pronunciation.presenter.PronunciationPresenterInput
import com.alralia.alralia.networking.UploadService
import com.alralia.alralia.networking.model.pronunciation.PronunciationPhrasesData
import com.alralia.alralia.networking.model.pronunciation.PronunciationProgressRequestData
import com.alralia.alralia.networking.model.pronunciation.TranscriptionElement
import com.alralia.alralia.notifications.ScheduledNotificationContentHelper
import com.alralia.alralia.services.analytics.internal.InternalAnalyticsInput
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2Input
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.localstorage.LocalStorageInput
import com.alralia.alralia.services.pronunciation.PronunciationServiceType
import com.alralia.alralia.services.pronunciation.model.ProcessedPronunciationResult
import com.alralia.alralia.services.pronunciation.model.PronunciationResponse
import com.alralia.alralia.services.recognizer.RecognizerInput
import com.alralia.alralia.services.remoteconfig.RemoteConfigServiceInput
import com.alralia.alralia.services.user.User
import com.alralia.alralia.services.user.UserInput
import java.io.IOException
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Delegates CoroutineScope to MainScope, so a bare launch would run on the main thread; every
 * launch here names Dispatchers.IO and switches back with withContext(Dispatchers.Main) before it
 * touches the presenter.
 */
class PronunciationInteractor(
    private val presenter: PronunciationPresenterInput,
    private val internalAnalytics: InternalAnalyticsInput,
    private val internalAnalyticsV2: InternalAnalyticsV2Input,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val episodeId: Int,
    private val packId: Int,
    private val unitId: Int?,
    private val recognizer: RecognizerInput,
    private val pronunciationService: PronunciationServiceType,
    private val pronunciationNetworking: PronunciationNetworkingInput,
    private val remoteConfigService: RemoteConfigServiceInput,
    private val localStorage: LocalStorageInput,
    private val proxy: HttpProxyCacheServer,
    private val source: Source
) :
    PronunciationInteractorInput, CoroutineScope by MainScope() {

    /**
     * getOrNull returns null for an empty list or an out-of-range index, and every caller returns
     * early on null instead of throwing.
     */
    private fun getCurrentPhrase() = phrases.getOrNull(currentPhraseIndex)

    /**
     * Index into phrases, changed only by setCurrentPhraseIndex, which does not check it against
     * the list size.
     */
    private var currentPhraseIndex = 0

    /**
     * Called on the main thread once an upload succeeds. It is cleared whenever a new recording
     * starts or the phrase changes, so a late upload from an earlier attempt does not switch the
     * replay button on for the wrong phrase.
     */
    var recordedFileUploadSuccessCallback: (() -> Unit)? = null

    private val user: UserInput = User()
    /**
     * Holds the phrase id once every word of that phrase has been recognized, and is reset to null
     * when a recognition starts.
     */
    private var lastFullyRecognizedIndex: Int? = null
    /**
     * At most one player is kept: playRecordedAudio releases any previous one, and
     * stopRecordedAudio releases it and sets it to null.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Replaced once, from the IO coroutine in initialize; it stays empty if the fetch returns
     * nothing.
     */
    var phrases: List<PronunciationPhraseItem> = emptyList()
    /**
     * Sorted so that elements with a longer symb come first, and handed to the details screen as a
     * copy.
     */
    private var globalTranscriptionElements = emptyList<TranscriptionElement>()

    /* maps phrase id to result object which is being sent to server */
    private val results: MutableMap<Int, PronunciationProgressRequestData> = mutableMapOf()

    /* maps phrase text to score achieved (single result) which is being sent to analytics */
    private val analyticsResults: MutableMap<String, Int> = mutableMapOf()
    /**
     * Always changed through setState, so it matches the last state the presenter was shown.
     */
    private var state = PronunciationState.INITIAL
    /**
     * Read once at construction, so remote config changes do not reach a session that is already
     * open.
     */
    private val pronunciationSettings = remoteConfigService.getPronunciationSettings()
    /**
     * Counts results below 100 in non-beginner mode during this session; it is never reset.
     */
    private var resultsBelow100Count = 0
    /**
     * Translations are enabled for any current language other than "en".
     */
    private val translationsEnabled = localStorage.getCurrentLanguage() != "en"

    /* If general close button is tapped while there is data being uploaded */
    private val closeModuleRequested = AtomicBoolean(false)

    /* If network request with pronunciation progress data is in progress */
    private val networkRequestInProgress = AtomicBoolean(false)

    /* UUID for analytics tracking */
    private val practiceSessionId: String = UUID.randomUUID().toString()

    /**
     * Each state change goes to the presenter at once; toggleRecording and startRecording read the
     * stored value.
     */
    private fun setState(value: PronunciationState) {
        state = value
        presenter.presentState(value)
    }

    /**
     * Shows the saved difficulty first, then loads the phrases asynchronously; the loader is
     * hidden only after the phrases are presented.
     */
    override fun initialize() {
        presenter.presentDifficulty(localStorage.getIsBeginnerModel())

        // Picks a random configured server; an empty list gives an empty URL.
        val servers = remoteConfigService.getAndroidPronunciationServers()
        pronunciationService.setServerUrl(servers.randomOrNull() ?: "")

        launch(Dispatchers.IO) {

            val response: PronunciationPhrasesData?

            if (packId == 0) {
                // A packId of 0 means the episode is used instead; when both ids are 0 no request
                // is made, phrases stays empty, and the early return below ends initialize without
                // installing listeners.
                response = if (episodeId != 0) {
                    pronunciationNetworking.getPhrasesByEpisode(episodeId)
                } else {
                    null
                }
            } else {
                response = pronunciationNetworking.getPhrasesByPack(packId)
            }

            this@PronunciationInteractor.globalTranscriptionElements =
                response?.transcriptionElements?.sortedByDescending { it.symb.length } ?: emptyList()
            this@PronunciationInteractor.phrases = response?.data?.map { PronunciationPhraseItem(it) } ?: emptyList()

            /* Pre-fill results from previously saved progress */
            for (phrase in phrases) {
                // Phrases without saved progress get no record, so results holds only phrases that
                // were attempted; requestClose compares its size with phrases.size to decide
                // whether the session was finished.
                val progress = phrase.model.progress ?: continue
                results[phrase.model.id] = PronunciationProgressRequestData(
                    audioFile = progress.audioFile ?: "",
                    journeyUnitId = unitId,
                    phraseID = phrase.model.id,
                    quality = progress.pronunciationQuality,
                    results = progress.results,
                    phonemesProbabilities = progress.phonemesProbabilities,
                    englishLevel = progress.englishLevel
                )
                // calculate score
                val sensitivity = if (progress.englishLevel == EnglishLevel.INTERMEDIATE.toString()) {
                    // A saved INTERMEDIATE level maps to the beginner sensitivity, the same
                    // mapping pronunciationOnRecognized uses when it stores the level, so a saved
                    // score is rebuilt with the sensitivity it was recorded with.
                    pronunciationSettings.beginnerSensitivity
                } else {
                    pronunciationSettings.sensitivity
                }
                // Stored on the phrase so that the previous score, the details button and
                // setStoppedOrInitialState all see progress saved from earlier sessions.
                phrase.processedResult = PronunciationServiceType.processRecognitionResult(
                    phrase.model.transcription.cleaned, sensitivity, progress.phonemesProbabilities
                )
            }

            if (phrases.isEmpty()) {
                return@launch
            }

            // Session-start analytics report a zero pack or episode id as null.
            mixpanelAnalytics.PRONUNCIATION_OPENED(phrases.map { it.model.text }, source)
            internalAnalyticsV2.pronunciationStart(
                phrasePackId = if (packId == 0) null else packId,
                episodeId = if (episodeId == 0) null else episodeId,
                practiceSessionId = practiceSessionId,
                fromJourney = source == Source.JOURNEY
            )

            // The listeners and the presenter calls must run on the main thread, after phrases and
            // results are filled.
            withContext(Dispatchers.Main) {
                setRecognizerListener()
                setPronunciationListener()

                presenter.presentPhrases(phrases, translationsEnabled)
                presenter.hideLoader()
            }
        }
    }

    internal fun setRecognizerListener() {
        recognizer.setListener(object : RecognizerInput.Callback {

            override fun onRecognized(index: Int, hypothesis: String) {
                val currentPhrase = getCurrentPhrase() ?: return

                // Callbacks carry a phrase id; a callback for a phrase that is no longer current
                // is ignored.
                if (currentPhrase.model.id == index) {
                    val phrase = currentPhrase.model.text
                    val recIndices = phrase.getRecognizedWordsIndices(hypothesis)

                    presenter.presentRecognitionPhrase(phrase, recIndices)

                    // A phrase counts as fully recognized when the number of recognized word
                    // indices equals the word count from splitting the trimmed text on spaces; for
                    // example, "How are you" needs 3 indices.
                    if (recIndices.size == phrase.trim().split(" ").size) {
                        if (lastFullyRecognizedIndex != index) {
                            lastFullyRecognizedIndex = index
                        }
                    }
                }
            }

            override fun onFileRecorded(index: Int, filepath: String) {
                val currentPhrase = getCurrentPhrase() ?: return

                if (index == currentPhrase.model.id) {
                    // The RECOGNITION state makes toggleRecording and startRecording do nothing
                    // until the server answers or fails.
                    setState(PronunciationState.RECOGNITION)

                    // recognize phrase via server
                    pronunciationService.recognize(filepath, getCurrentPhrase()?.model?.transcription?.cleaned ?: "")
                }
            }

            override fun onError(error: String) {
                // Returns to STOPPED if the phrase already has a score, otherwise to INITIAL.
                setStoppedOrInitialState()
            }

            override fun onUserIsSpeaking(isSpeaking: Boolean) {
                presenter.presentUserIsSpeaking(isSpeaking)
            }

            override fun onUserSpeechAmplitude(amplitude: Int) {
                presenter.presentUserSpeechAmplitude(amplitude)
            }

            override fun onRecognitionStart() {
                lastFullyRecognizedIndex = null
            }
        })
    }

    internal fun setPronunciationListener() {
        pronunciationService.setListener(object : PronunciationServiceType.PronunciationListener {

            override fun pronunciationOnRecognized(response: PronunciationResponse, filePath: String) {
                // STOPPED is set before the phrase check, so recording can be started again even
                // if there is no current phrase.
                setState(PronunciationState.STOPPED)
                val currentPhrase = getCurrentPhrase() ?: return

                // The beginner model is stored as INTERMEDIATE and the other model as ADVANCED;
                // the details screen and the saved-progress rebuild read this value back.
                val englishLevel = if (localStorage.getIsBeginnerModel()) {
                    EnglishLevel.INTERMEDIATE
                } else {
                    EnglishLevel.ADVANCED
                }.toString()

                // The first attempt at a phrase that has no saved progress creates a zeroed
                // record, which the lines below fill in.
                if (results[currentPhrase.model.id] == null) {
                    // create pronunciation progress object if it doesn't exist
                    results[currentPhrase.model.id] = PronunciationProgressRequestData(
                        audioFile = null,
                        journeyUnitId = unitId,
                        phraseID = currentPhrase.model.id,
                        quality = 0f,
                        fluencyQuality = 0f,
                        intonationQuality = 0f,
                        charsPerSecond = 0f,
                        results = null,
                        phonemesProbabilities = null,
                        englishLevel = englishLevel
                    )
                }

                /* Process scoring algorithm (current result and previous score) */
                val sensitivity = if (localStorage.getIsBeginnerModel()) {
                    pronunciationSettings.beginnerSensitivity
                } else {
                    pronunciationSettings.sensitivity
                }

                // The score comes from the per-character probabilities checked against the cleaned
                // transcription at the sensitivity chosen above.
                val processedResult = PronunciationServiceType.processRecognitionResult(
                    currentPhrase.model.transcription.cleaned, sensitivity, response.charLevelsProbs
                )
                // Read before the phrase's processedResult is overwritten further down, so it is
                // the score of the previous attempt, or 0.
                val previousScore = currentPhrase.processedResult?.score ?: 0f
                val currentScore = processedResult.score

                // quality takes the latest score, not the best one: a previous 80 followed by a
                // new 60 stores 60 and presents (60, 80).
                results[currentPhrase.model.id]?.quality = currentScore
                results[currentPhrase.model.id]?.englishLevel = englishLevel
                results[currentPhrase.model.id]?.results = response.result
                results[currentPhrase.model.id]?.phonemesProbabilities = response.charLevelsProbs
                results[currentPhrase.model.id]?.fluencyQuality = response.fluency
                results[currentPhrase.model.id]?.intonationQuality = response.intonation
                results[currentPhrase.model.id]?.charsPerSecond = response.charsPerSecond

                updateDetailsButton(processedResult)
                presenter.presentRecognitionResult(processedResult)
                presenter.presentScoreResult(currentScore.roundToInt(), previousScore.roundToInt())

                presenter.stopVideo()

                // The first-result tooltips appear once per user, only on the first phrase, and
                // only when the stored flag is exactly false.
                if (currentPhraseIndex == 0) {
                    if (localStorage.getPhrasesFirstResultTooltipsShown(user.id) == false) {
                        localStorage.setPhrasesFirstResultTooltipsShown(user.id, true)
                        presenter.presentFirstResultTooltips()
                    }
                }

                currentPhrase.processedResult = processedResult

                // Only an exact 100 congratulates, passing the gain; a previous score of 72.4
                // gives 27.6, which rounds to 28.
                if (results[currentPhrase.model.id]?.quality == 100f) {
                    presenter.presentCongratulation((100 - previousScore).roundToInt())
                } else if (!localStorage.getIsBeginnerModel()) {
                    resultsBelow100Count += 1

                    // The third result below 100 in a session opens the difficulty wizard, at most
                    // once per user.
                    if (resultsBelow100Count >= 3) {
                        if (localStorage.getPronunciationDifficultyWizardShown(user.id) == false) {
                            localStorage.setPronunciationDifficultyWizardShown(user.id, true)
                            showPronunciationDifficultyWizard()
                        }
                    }
                }

                // The record is always present here, because it is created above when missing.
                val phraseProgress = results[currentPhrase.model.id]!!
                // Upload and save run asynchronously; the replay button appears only through the
                // upload callback.
                saveRecognitionResult(phraseProgress, filePath)

                ScheduledNotificationContentHelper.updateLastActivity(localStorage)

                results[currentPhrase.model.id]?.also {
                    // Keyed by phrase text, so repeated attempts overwrite one entry and the map
                    // size is the number of distinct phrases scored in this session.
                    analyticsResults[currentPhrase.model.text] = it.quality.roundToInt()

                    launch(Dispatchers.IO) {
                        internalAnalytics.eventPhraseFinished(it.quality)
                    }
                }
            }

            override fun pronunciationOnError(exception: Exception) {
                setStoppedOrInitialState()
            }
        })
    }

    /* Calculates ActivityResult based on general score and phrases attempted */
    private fun setActivityResult() {
        // results also holds progress restored at load time, so the average covers saved phrases
        // as well, while completedCount counts only this session; qualities of 100 and 50 give 75.
        if (results.isNotEmpty()) {
            val average = results.map { it.value.quality }.average()
            presenter.setActivityResult(
                pronunciationScore = if (average.isNaN()) 0 else average.roundToInt(),
                completedCount = analyticsResults.size
            )
        }
    }

    override fun toggleRecording() {
        // STOPPED or INITIAL starts a recording, RECORDING stops it, and RECOGNITION is ignored so
        // a pending server result is not interrupted.
        when (state) {
            PronunciationState.STOPPED, PronunciationState.INITIAL -> startNewRecording()
            PronunciationState.RECORDING -> recognizer.stop()
            else -> {}
        }
    }

    /**
     * Starts only, unlike toggleRecording, which also stops a running recording.
     */
    override fun startRecording() {
        if (state == PronunciationState.STOPPED || state == PronunciationState.INITIAL) {
            startNewRecording()
        }
    }

    private fun startNewRecording() {
        // Cleared so that an upload from the previous attempt cannot change the replay button
        // during this attempt.
        recordedFileUploadSuccessCallback = null

        // Playback is stopped before the microphone starts; if there is no current phrase the
        // state stays unchanged.
        stopPlayingAllAudio()
        val currentPhrase = getCurrentPhrase() ?: return

        setState(PronunciationState.RECORDING)
        // Recording runs with withRecognition = false, so scoring comes from the server through
        // onFileRecorded.
        recognizer.start(
            phraseId = currentPhrase.model.id,
            phrase = currentPhrase.model.text,
            phraseTimeout = calculatePhraseTimeout(),
            endOfSpeechTimeout = pronunciationSettings.endOfSpeechTimeout,
            withRecognition = false
        )
    }

    override fun stopCurrentRecording() {
        // Stopping is allowed only while recording; recognizer.stop leads to onFileRecorded for
        // the finished audio.
        if (state == PronunciationState.RECORDING) {
            recognizer.stop()
        }
    }

    /* Calculates phrase timeout (in ms) using remote config pronunciation settings */
    private fun calculatePhraseTimeout(): Long {
        // With no current phrase the timeout is 0.
        val currentPhrase = getCurrentPhrase() ?: return 0
        val characterCount = currentPhrase.model.transcription.cleaned.count()

        // For example, 23 characters at 10 phonemes per second gives 2.3, which ceil makes 3
        // seconds, so the timeout is 3 * 1000 + 2000 = 5000 ms.
        val calculatedSeconds = (characterCount.toFloat() / pronunciationSettings.phonemesPerSecond)
        val seconds = ceil(calculatedSeconds).toLong()

        return seconds * 1000 + 2000
    }

    override fun close() {
        // The activity result is computed before teardown, while results still hold this session's
        // data.
        setActivityResult()

        stopPlayingAllAudio()
        pronunciationService.cancel()

        recognizer.destroy()
        presenter.releaseResources()

        // If an upload or save is still running, closing is deferred: the flag is set, the loader
        // is shown, and the saveRecognitionResult coroutine calls presenter.close when it
        // finishes.
        if (networkRequestInProgress.get()) {
            closeModuleRequested.set(true)
            presenter.showLoader()
        } else {
            presenter.close()
        }

        // The close event is sent only if at least one phrase was scored in this session.
        if (analyticsResults.isNotEmpty()) {
            mixpanelAnalytics.PRONUNCIATION_CLOSED(analyticsResults, source)
        }
    }

    /**
     * Resets playback, server scoring and recording, then refreshes every control for the new
     * phrase.
     */
    override fun setCurrentPhraseIndex(index: Int) {
        currentPhraseIndex = index

        stopPlayingAllAudio()
        pronunciationService.cancel()

        // recognizer.cancel runs on an IO coroutine instead of the main thread.
        launch(Dispatchers.IO) {
            recognizer.cancel()
        }

        recordedFileUploadSuccessCallback = null
        // Evaluated after the index is updated, so the state reflects the new phrase.
        setStoppedOrInitialState()
        val currentPhrase = getCurrentPhrase() ?: return

        val phraseProgress = results[currentPhrase.model.id]
        val audioFile = phraseProgress?.audioFile ?: ""

        // The replay button appears only when the phrase's record has a non-empty audio URL,
        // either saved earlier or uploaded in this session.
        if (audioFile.isEmpty()) {
            presenter.hideReplayButton()
        } else {
            presenter.presentReplayButtonPlay()
        }

        updateDetailsButton(currentPhrase.processedResult)
        // Progress is 1-based, so the first phrase shows 1.
        presenter.presentScrollProgress(currentPhraseIndex + 1)
        // true only on the last phrase, where requestNextPhrase closes the module.
        presenter.presentNextButtonText(currentPhraseIndex == phrases.count() - 1)
        presenter.presentBottomButtons(currentPhraseIndex == 0)

        presenter.stopVideo()

        // The cover video plays only for phrases that do not have a score yet.
        if (currentPhrase.processedResult == null) {
            if (!currentPhrase.model.coverVideo.isNullOrEmpty()) {
                presenter.playVideo(currentPhrase.model.coverVideo)
            }
        }

        // Tap-and-speak tooltip, shown once per user on the first phrase.
        if (currentPhraseIndex == 0) {
            if (localStorage.getPhrasesTapAndSpeakTooltipShown(user.id) == false) {
                localStorage.setPhrasesTapAndSpeakTooltipShown(user.id, true)
                presenter.presentTapAndSpeakTooltip()
            }
        }

        // Second-phrase tooltips, shown once per user on the second phrase.
        if (currentPhraseIndex == 1) {
            if (localStorage.getPhrasesSecondPhraseTooltipsShown(user.id) == false) {
                localStorage.setPhrasesSecondPhraseTooltipsShown(user.id, true)
                presenter.presentSecondPhraseTooltips(translationsEnabled)
            }
        }
    }

    private fun setStoppedOrInitialState() {
        // A scored phrase stays STOPPED, so its result remains visible; an unscored one returns to
        // INITIAL.
        val currentPhrase = getCurrentPhrase()

        if (currentPhrase?.processedResult != null) {
            setState(PronunciationState.STOPPED)
        } else {
            setState(PronunciationState.INITIAL)
        }
    }

    /**
     * Stops all three sound sources, so the recording and the other players never overlap.
     */
    private fun stopPlayingAllAudio() {
        presenter.stopNativeSpeakerPlayer()
        presenter.stopCongratulation()
        stopRecordedAudio()
    }

    /* Sets details button visibility and type based on processed result score */
    private fun updateDetailsButton(result: ProcessedPronunciationResult?) {
        // No result gives (false, false); a score of exactly 100 gives (true, false) for the
        // congratulations modal; any other score gives (true, true) for the details modal.
        when (result) {
            /* Not clickable state */
            null -> presenter.presentDetailsButton(false, false)
            /* Congratulations modal state */
            else -> if (result.score == 100f) {
                presenter.presentDetailsButton(true, false)
            } else {
                /* Details modal state */
                presenter.presentDetailsButton(true, true)
            }
        }
    }

    private fun showPronunciationDifficultyWizard() {
        presenter.presentTooDifficultWizard(true)
    }

    private fun saveRecognitionResult(phraseProgress: PronunciationProgressRequestData, filePath: String) {
        // The callback is set before the upload starts, so a later startNewRecording or
        // setCurrentPhraseIndex can clear it and cancel the UI update.
        recordedFileUploadSuccessCallback = ::onRecordedFileUploadSuccess
        // The flag is set on the calling thread before the coroutine starts, so a close that
        // follows immediately still waits.
        networkRequestInProgress.set(true)

        launch(Dispatchers.IO) {
            val phraseID = phraseProgress.phraseID
            val firebaseId = FirebaseAuth.getInstance().uid
            // The storage path depends only on the signed-in uid and the phrase id, so each
            // attempt at a phrase uses the same path.
            val storageLocation = "audio-files/$firebaseId/pronunciation/$phraseID.wav"
            val audioFileUrl = UploadService.uploadFile(filePath, storageLocation)
            // When the upload fails, progress is not saved, the flag is cleared, and any deferred
            // close is completed.
            if (audioFileUrl == null) {
                networkRequestInProgress.set(false)
                if (closeModuleRequested.get()) {
                    withContext(Dispatchers.Main) { presenter.close() }
                }
                return@launch
            }

            // This writes into the shared record in results, so the replay and playback code read
            // the new URL.
            phraseProgress.audioFile = audioFileUrl

            withContext(Dispatchers.Main) {
                // The callback is read at invoke time on the main thread, so it is skipped if it
                // was cleared during the upload.
                recordedFileUploadSuccessCallback?.invoke()
            }

            // Progress is saved only after the audio URL is set on the record.
            pronunciationNetworking.savePhraseProgress(phraseProgress)

            networkRequestInProgress.set(false)

            // A close that was requested during the request finishes here.
            if (closeModuleRequested.get()) {
                withContext(Dispatchers.Main) {
                    presenter.close()
                }
            }
        }
    }

    /**
     * Shows the replay button; its tooltip appears once per user, and only from the second phrase
     * on.
     */
    internal fun onRecordedFileUploadSuccess() {
        presenter.presentReplayButtonPlay()

        if (currentPhraseIndex > 0) {
            if (localStorage.getPhrasesReplayButtonTooltipShown(user.id) == false) {
                localStorage.setPhrasesReplayButtonTooltipShown(user.id, true)
                presenter.presentReplayButtonTooltip()
            }
        }
    }

    override fun onNativeSpeakerNormal() {
    }

    override fun onNativeSpeakerSlow() {
    }

    /**
     * Streams the uploaded recording with a fresh MediaPlayer. Card sounds are disabled until
     * playback completes or fails, and then they are re-enabled.
     */
    override fun playRecordedAudio() {
        val currentPhrase = getCurrentPhrase() ?: return
        presenter.stopNativeSpeakerPlayer()
        presenter.setPronunciationCardSoundsEnabled(false)
        presenter.presentReplayButtonStop()
        val phraseProgress = results[currentPhrase.model.id]
        val audioFile = phraseProgress?.audioFile ?: ""

        // Any previous player is released before it is replaced.
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer()
        mediaPlayer?.let { player ->
            player.setOnCompletionListener {
                presenter.setPronunciationCardSoundsEnabled(true)
                presenter.presentReplayButtonPlay()
            }
            // Returning false makes MediaPlayer also call the completion listener after an error.
            player.setOnErrorListener { _, _, _ ->
                presenter.setPronunciationCardSoundsEnabled(true)
                presenter.presentReplayButtonPlay()
                false
            }
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()
            )

            try {
                player.setDataSource(audioFile)
                // prepareAsync does not block, and playback starts in the prepared callback.
                player.setOnPreparedListener { it.start() }
                player.prepareAsync()
            } catch (e: IOException) {
                // If setting the source fails, the player is torn down and the replay button is
                // reset.
                stopRecordedAudio()
            }
        }

        mixpanelAnalytics.PRONUNCIATION_RECORD_LISTENED(currentPhrase.model.text)
    }

    override fun stopRecordedAudio() {
        presenter.setPronunciationCardSoundsEnabled(true)

        try {
            // stop is called only while playing; reset and release still run, and the finally
            // block always sets the player to null.
            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer?.stop()
            }

            mediaPlayer?.reset()
        } catch (e: java.lang.Exception) {
        } finally {
            mediaPlayer?.release()
            mediaPlayer = null
        }

        var audioFile = ""

        // Afterwards the replay button shows whether the current phrase has an audio URL.
        try {
            val currentPhrase = getCurrentPhrase()
            val phraseProgress = currentPhrase?.model?.id?.let { results[it] }
            audioFile = phraseProgress?.audioFile ?: ""
        } catch (e: java.lang.Exception) {
        }

        if (audioFile.isEmpty()) {
            presenter.hideReplayButton()
        } else {
            presenter.presentReplayButtonPlay()
        }
    }

    override fun onTranslationViewed() {
        val text = getCurrentPhrase()?.model?.text
        mixpanelAnalytics.PRONUNCIATION_TRANSLATION_VIEWED(text)
    }

    override fun requestNextPhrase() {
        // On the last phrase, Next closes the module instead of advancing.
        if (currentPhraseIndex == phrases.count() - 1) {
            requestClose()
        } else {
            presenter.presentNextPhrase()
        }
    }

    override fun requestPrevPhrase() {
        // Moving back is ignored on the first phrase.
        if (currentPhraseIndex > 0) {
            presenter.presentPrevPhrase()
        }
    }

    override fun requestClose() {
        // Analytics run on IO while close() below runs at once on the caller's thread.
        launch(Dispatchers.IO) {
            val averageResult = results.values.map { it.quality }.average().toFloat()
            // Quality is on a 0–100 scale and is reported as a fraction: 80 and 60 average to 70,
            // which becomes 0.7; with no results the average is NaN, which becomes null.
            val averageScore = if (averageResult.isNaN()) null else averageResult / 100

            // Finished means every phrase has a record, including saved ones; otherwise the
            // completion rate is, for example, 3 records over 10 phrases = 0.3.
            if (results.size == phrases.size) {
                internalAnalyticsV2.pronunciationFinish(
                    practiceSessionId = practiceSessionId,
                    quality = averageScore ?: 0f
                )
            } else {
                val progress = if (phrases.isNotEmpty()) {
                    results.size.toFloat() / phrases.size
                } else {
                    0f
                }
                internalAnalyticsV2.pronunciationClose(
                    practiceSessionId = practiceSessionId,
                    completionRate = progress,
                    quality = averageScore
                )
            }
        }

        close()
    }

    override fun onWordClicked(word: String) {
        presenter.presentTextToSpeech(word)
    }

    override fun reportIssue() {
        // Uses 0 as the phrase id when there is no current phrase.
        val phraseId = getCurrentPhrase()?.model?.id ?: 0
        presenter.presentIssueReportModal(phraseId)
    }

    /**
     * Persists the choice and forwards it to the service; the presenter is not updated here.
     */
    override fun requestDifficulty(isBeginnerModel: Boolean) {
        localStorage.setIsBeginnerModel(isBeginnerModel)
        pronunciationService.setIsBeginnerModel(isBeginnerModel)
    }

    override fun requestDifficultyWizardClose() {
        presenter.presentTooDifficultWizard(false)
    }

    /**
     * The normal difficulty is the beginner model; it is read back from storage before it is
     * presented.
     */
    override fun requestNormalDifficulty() {
        requestDifficultyWizardClose()
        localStorage.setIsBeginnerModel(true)
        presenter.presentDifficulty(localStorage.getIsBeginnerModel())
    }

    override fun requestPronunciationDetails() {
        val currentPhrase = getCurrentPhrase() ?: return

        // With no record, the details get an empty probability list.
        val phraseProgress = results[currentPhrase.model.id]
        val phonemesProbabilities = phraseProgress?.phonemesProbabilities ?: emptyList()

        // The sensitivity follows the level stored with the result, so the details match the score
        // even if the difficulty has changed since.
        val sensitivity = if (phraseProgress?.englishLevel == EnglishLevel.INTERMEDIATE.toString()) {
            pronunciationSettings.beginnerSensitivity
        } else {
            pronunciationSettings.sensitivity
        }

        // The transcription elements are passed as a new ArrayList copy.
        presenter.presentPronunciationDetails(
            phraseText = currentPhrase.model.text,
            phraseId = currentPhrase.model.id,
            phraseTranscription = currentPhrase.model.transcription.cleaned,
            pronunciationResults = phonemesProbabilities,
            sensitivity = sensitivity,
            transcriptionElements = ArrayList(globalTranscriptionElements)
        )
    }

    override fun requestFavoritesAdd() {
        val currentPhrase = getCurrentPhrase() ?: return

        // JOURNEY, SPEAK and PHRASE_PACK_LIST map to their own sources, and every other source
        // counts as an episode pronunciation.
        val wordsAddedSource = when (source) {
            Source.JOURNEY -> FavoritesWordsAddedSource.JOURNEY_PRONUNCIATION
            Source.SPEAK, Source.PHRASE_PACK_LIST -> FavoritesWordsAddedSource.SPEAK_PRONUNCIATION
            else -> FavoritesWordsAddedSource.SPEAK_EPISODE_PRONUNCIATION
        }

        presenter.presentFavoritesAdd(
            phraseId = currentPhrase.model.id,
            phraseText = currentPhrase.model.text,
            translation = currentPhrase.model.translation,
            wordsAddedSource = wordsAddedSource,
            packId = packId,
            episodeId = episodeId
        )
    }
}

/*
 * Runs one words-practice session: it loads exercise items from the network, shows them one at a
 * time through the presenter, checks the learner's answers, and ends with a reward screen and
 * analytics. Loading starts in initialize(). A microphone permission prompt follows when any item
 * needs speech. Then startPractice() runs, and the item shows only once both the counter has
 * closed and the items are rendered. Speech input moves from the recognizer callback, or from the
 * grammar service's extra recognition, into lastRecognizedText and presenter results. Per-answer
 * results are saved in the background, and close() waits for an unfinished save before closing the
 * presenter.
 */
package com.alralia.alralia.modules.wordspractice.interactor

import com.alralia.alralia.extensions.getRecognizedWordsIndices
import com.alralia.alralia.modules.words.model.WordsPracticeKind
import com.alralia.alralia.modules.wordspractice.model.WordsPracticeItem
import com.alralia.alralia.modules.wordspractice.model.WordsPracticeItemKind
import com.alralia.alralia.modules.wordspractice.model.WordsPracticeItemResult
import com.alralia.alralia.modules.wordspractice.networking.WordsPracticeNetworkingInput
import com.alralia.alralia.modules.wordspractice.presenter.WordsPracticePresenterInput
import com.alralia.alralia.networking.model.journey.JourneyWordsProgressRequest
import com.alralia.alralia.networking.model.words.WordsPracticeRequest
import com.alralia.alralia.networking.model.words.WordsPracticeResultRequest
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2Input
import com.alralia.alralia.services.analytics.internal_v2.model.WordsStartSource
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.grammar.GrammarServiceType
import com.alralia.alralia.services.localstorage.LocalStorageInput
import com.alralia.alralia.services.recognizer.RecognizerInput
import com.alralia.alralia.services.remoteconfig.RemoteConfigServiceInput
import com.alralia.alralia.services.user.User
import com.alralia.alralia.services.user.UserInput

import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.ceil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The class delegates to MainScope(), so a launch with no dispatcher runs on the main thread and
 * every coroutine here belongs to that scope.
 */
class WordsPracticeInteractor(
    private val presenter: WordsPracticePresenterInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val internalAnalyticsV2: InternalAnalyticsV2Input,
    private val wordsPracticeNetworking: WordsPracticeNetworkingInput,
    private val localStorage: LocalStorageInput,
    private val recognizer: RecognizerInput,
    private val grammarService: GrammarServiceType,
    private val remoteConfigService: RemoteConfigServiceInput,
    private val practiceKind: WordsPracticeKind,
    private val packId: Int,
    private val words: List<Int>,
    private val difficulty: String,
    private val wordsCount: Int,
    private val journeyItemId: Int,
    private val journeyWordsType: String,
    private val source: Source,
) : WordsPracticeInteractorInput, CoroutineScope by MainScope() {

    /**
     * Kept so that close() can cancel a load that is still running.
     */
    private var initializationJob: Job? = null

    /**
     * Used only for its id, which keys the stored count of finished practices.
     */
    private val user: UserInput = User()
    /**
     * Read once at construction; it supplies the end-of-speech timeout and the rate used by
     * calculateRecognitionTimeout().
     */
    private val pronunciationSettings = remoteConfigService.getPronunciationSettings()

    /**
     * Random for each interactor instance, so the start, finish and close analytics events of one
     * session share the same id.
     */
    private val practiceSessionId = UUID.randomUUID().toString()
    private var wordsInProgressBeforePractice = 0
    private var wordsLearnedBeforePractice = 0
    private var practiceItems: List<WordsPracticeItem> = emptyList()

    /**
     * Returns null once the index moves past the last item, for example after the final
     * requestNextItem(), so callers must handle a missing item.
     */
    private val currentPracticeItem: WordsPracticeItem?
        get() = practiceItems.getOrNull(currentPracticeItemIndex)

    private var currentPracticeItemIndex = 0

    /**
     * Set by close() when a result save is still in flight; the save coroutine then closes the
     * presenter itself.
     */
    private val closeModuleRequested = AtomicBoolean(false)
    private val networkRequestInProgress = AtomicBoolean(false)
    private var counterIsVisible = AtomicBoolean(true)
    private var itemsAreReady = AtomicBoolean(false)

    /**
     * Both sets hold item positions in practiceItems, not word ids, so an item that comes back in
     * the repetition part counts separately.
     */
    private val correctAnswerIds = mutableSetOf<Int>()
    private val allAnswerIds = mutableSetOf<Int>()

    /**
     * Stays -1 when there is no repetition part; otherwise it is the position of the first
     * repetition item in practiceItems.
     */
    private var repetitionStartIndex = -1

    /**
     * Cleared whenever a new recognition or item starts, so reportIssue() only sends text from the
     * current attempt.
     */
    private var lastRecognizedText = ""

    override fun initialize() {
        presenter.presentCounter()
        setRecognizerListener()

        initializationJob = launch(Dispatchers.IO) {
            // The journey endpoint is used only for a journey source with a non-zero item id;
            // every other case builds a generic request.
            val data = if (source != Source.JOURNEY || journeyItemId == 0) {
                val request = when {
                    // An explicit word list takes precedence over the practice kind, and only
                    // PACKS sends the pack id.
                    words.isNotEmpty() -> WordsPracticeRequest(words = words)
                    practiceKind == WordsPracticeKind.PACKS -> WordsPracticeRequest(wordsType = practiceKind, packId = packId)
                    else -> WordsPracticeRequest(wordsType = practiceKind)
                }
                wordsPracticeNetworking.getWordsPracticeData(request)
            } else {
                wordsPracticeNetworking.getJourneyWordsPracticeData(journeyItemId)
            }

            if (data != null && data.data.isNotEmpty()) {
                wordsLearnedBeforePractice = data.wordsLearnedTotal
                wordsInProgressBeforePractice = data.wordsInProgressTotal

                // Repetition items are appended after the main items, so their first position
                // equals the count of main items.
                if (data.repeatData.isNotEmpty()) repetitionStartIndex = data.data.size

                // Translations are turned off only when the app language is "en".
                val translationsEnabled = localStorage.getCurrentLanguage() != "en"

                practiceItems = (data.data + data.repeatData).mapNotNull {
                    // Items whose type string WordsPracticeItemKind.parse does not recognise are
                    // dropped instead of failing the whole load.
                    val kind = WordsPracticeItemKind.parse(it.type) ?: return@mapNotNull null
                    WordsPracticeItem(kind, it.data, translationsEnabled)
                }

                // The permission prompt is shown only when at least one item needs speech;
                // otherwise practice starts straight away.
                val requestMicrophonePermission = practiceItems.any {
                    it.kind == WordsPracticeItemKind.READ_SPEAK || it.kind == WordsPracticeItemKind.TRANSLATE_SPEAK
                }
                withContext(Dispatchers.Main) {
                    if (requestMicrophonePermission) presenter.presentPermissionRequest()
                    else startPractice()
                }
            } else withContext(Dispatchers.Main) { close() }
        }
    }

    override fun onPermissionResult(granted: Boolean) {
        if (!granted) {
            // The repetition boundary is moved back by the number of speech items removed before
            // it. Example: the main items are [READ_SPEAK, LISTEN_PAIRS, LISTEN_PAIRS] with the
            // boundary at 3; one speech item is removed, so the boundary becomes 2.
            if (repetitionStartIndex >= 0) {
                repetitionStartIndex = practiceItems.take(repetitionStartIndex).count {
                    it.kind != WordsPracticeItemKind.READ_SPEAK && it.kind != WordsPracticeItemKind.TRANSLATE_SPEAK
                }
            }
            practiceItems = practiceItems.filter {
                it.kind != WordsPracticeItemKind.READ_SPEAK && it.kind != WordsPracticeItemKind.TRANSLATE_SPEAK
            }
        }
        // Called whether or not permission was granted; a denial only removes the speech items
        // first.
        startPractice()
    }

    private fun startPractice() {
        presenter.presentCheckButtonState(visible = true, enabled = false)
        presenter.presentWordsPracticeItems(practiceItems)

        // The analytics calls run off the main thread, and the UI setup above them does not wait
        // for them.
        launch(Dispatchers.IO) {
            val journeyWordsType = getJourneyWordsTypeForAnalytics()
            mixpanelAnalytics.WORDS_START_DAILY_PRACTICE(
                difficulty,
                wordsCount,
                source,
                journeyWordsType
            )

            // A pack id of 0 is reported as absent.
            val packId = if (packId == 0) null else packId
            // The order of branches matters: a journey source wins over any practice kind, and an
            // unmatched kind falls back to NEW.
            val startSource = when {
                source == Source.JOURNEY -> WordsStartSource.JOURNEY
                practiceKind == WordsPracticeKind.PACKS -> WordsStartSource.TOPIC
                practiceKind == WordsPracticeKind.IN_PROGRESS -> WordsStartSource.IN_PROGRESS
                practiceKind == WordsPracticeKind.COMPLETED -> WordsStartSource.LEARNED
                else -> WordsStartSource.NEW
            }
            internalAnalyticsV2.wordsStart(startSource, practiceSessionId, packId)
        }
    }

    /**
     * Maps the journey type to the label used by Mixpanel; any other value, including a
     * non-journey session, gives an empty string.
     */
    private fun getJourneyWordsTypeForAnalytics(): String {
        return when (journeyWordsType) {
            "WORDS" -> "new"
            "WORDS_IN_PROGRESS" -> "review"
            else -> ""
        }
    }

    private fun setRecognizerListener() {
        recognizer.setListener(object : RecognizerInput.Callback {

            override fun onRecognitionStart() {}

            override fun onRecognized(index: Int, hypothesis: String) {
                // Recognition results tagged with an earlier item's index are ignored, so a late
                // callback cannot change the item now on screen.
                if (currentPracticeItemIndex != index) return

                lastRecognizedText = hypothesis

                val textForRecognition = getTextForRecognition()
                val matchedWords = textForRecognition.getRecognizedWordsIndices(hypothesis)

                presenter.presentRecognitionResult(
                    index = currentPracticeItemIndex,
                    textSource = textForRecognition,
                    hypothesis = hypothesis,
                    indices = matchedWords
                )

                val totalWordsInSentence = textForRecognition.trim().split(" ").size
                val allWordsRecognized = matchedWords.size == totalWordsInSentence
                if (allWordsRecognized) stopRecognition()
            }

            override fun onFileRecorded(index: Int, filepath: String) {
                // Reports the current index, not the index sent by the recognizer.
                presenter.presentRecordingFinished(currentPracticeItemIndex, filepath)
            }

            override fun onError(error: String) {
                presenter.presentRecognitionError(currentPracticeItemIndex)
            }

            override fun onUserIsSpeaking(isSpeaking: Boolean) {
                presenter.presentUserIsSpeaking(currentPracticeItemIndex, isSpeaking)
            }

            override fun onUserSpeechAmplitude(amplitude: Int) {
                presenter.presentUserSpeechAmplitude(currentPracticeItemIndex, amplitude)
            }
        })
    }

    /**
     * The item index is passed as the phrase id, which is the value that onRecognized later
     * compares against.
     */
    override fun startRecognition() {
        lastRecognizedText = ""

        presenter.presentCantSpeakButtonState(visible = false)

        val textForRecognition = getTextForRecognition()
        val timeout = calculateRecognitionTimeout(textForRecognition)
        recognizer.start(
            phraseId = currentPracticeItemIndex,
            textForRecognition,
            timeout,
            pronunciationSettings.endOfSpeechTimeout,
            withRecognition = true
        )
    }

    override fun stopRecognition() {
        recognizer.stop()
    }

    override fun resetRecognition() {
        // Hides the result and the Next and Check buttons and shows "can't speak" again, so the
        // learner can make another speech attempt.
        presenter.presentBottomGradient(visible = false, correct = false)
        presenter.presentNextButtonState(visible = false, enabled = false)
        presenter.presentCheckButtonState(visible = false, enabled = false)
        presenter.presentCantSpeakButtonState(visible = true)
    }

    /**
     * A second pass over the recorded file through the grammar service; any exception is shown as
     * a recognition error for the current item.
     */
    override fun performExtraRecognition(filepath: String) {
        lastRecognizedText = ""
        launch(Dispatchers.IO) {
            try {
                val result = grammarService.getRecognizedText(filepath)
                // Written from the IO thread; reportIssue() reads this value later.
                lastRecognizedText = result

                withContext(Dispatchers.Main) {
                    presenter.presentExtraRecognitionText(currentPracticeItemIndex, result)
                }
            } catch (err: Exception) {
                withContext(Dispatchers.Main) {
                    presenter.presentRecognitionError(currentPracticeItemIndex)
                }
            }
        }
    }

    override fun close() {
        // Cancelling stops the load coroutine from later calling startPractice() or close() after
        // the module has been closed.
        initializationJob?.cancel()

        stopPlayingAllAudio()
        presenter.releaseResources()

        // While a result save is running, only a loader is shown; the save coroutine calls
        // presenter.close() when it ends.
        if (networkRequestInProgress.get()) {
            closeModuleRequested.set(true)
            presenter.showLoader()
        } else {
            presenter.close()
        }
    }

    private fun stopPlayingAllAudio() {
        presenter.stopAudio()
        presenter.stopCongratulationAudio()
    }

    override fun reportIssue() {
        // Does nothing when no current item exists, for example after the last item.
        currentPracticeItem?.let {
            presenter.presentIssueReportModal(it.data.correctId, it.kind.name, it.getContentString(lastRecognizedText))
        }
    }

    /**
     * This method and notifyCounterClosed() can arrive in either order; whichever comes second
     * shows the first item. Example: if the items are ready while the counter is still visible,
     * nothing is shown until the counter closes.
     */
    override fun notifyItemsReady() {
        presenter.hideLoader()
        itemsAreReady.set(true)
        if (!counterIsVisible.get()) showCurrentPracticeItem()
    }

    override fun notifyCounterClosed() {
        counterIsVisible.set(false)
        if (itemsAreReady.get()) showCurrentPracticeItem()
    }

    override fun readyToCheck(ready: Boolean) {
        if (ready) {
            // Pair items and speech items are checked as soon as they are ready; other kinds only
            // enable the Check button and wait for the learner.
            when (currentPracticeItem?.kind) {
                WordsPracticeItemKind.TRANSLATE_PAIRS,
                WordsPracticeItemKind.LISTEN_PAIRS,
                WordsPracticeItemKind.READ_SPEAK,
                WordsPracticeItemKind.TRANSLATE_SPEAK -> checkCurrentItem()
                else -> {
                    presenter.presentCheckButtonState(visible = true, enabled = true)
                }
            }

        } else {
            presenter.presentCheckButtonState(visible = true, enabled = false)
        }
    }

    override fun checkCurrentItem() {
        presenter.presentCheckButtonState(visible = false, enabled = false)
        presenter.presentNextButtonState(visible = true, enabled = true)
        presenter.presentPracticeItemCheck(currentPracticeItemIndex)
    }

    override fun requestNextItem() {
        // The index moves forward before the bounds check, so after the last item it equals
        // practiceItems.size and the practice finishes.
        currentPracticeItemIndex++
        lastRecognizedText = ""

        stopPlayingAllAudio()

        presenter.presentBottomGradient(visible = false, correct = false)

        if (currentPracticeItemIndex < practiceItems.size) {
            // At the repetition boundary a modal is shown instead of the item;
            // requestSpacedRepetition() shows the item after that.
            if (currentPracticeItemIndex == repetitionStartIndex) {
                presenter.presentSpacedRepetitionModal(true)
            } else {
                showCurrentPracticeItem()
            }
        } else finishPractice()
    }

    private fun finishPractice() {
        presenter.presentNextButtonState(visible = false, enabled = false)
        presenter.presentCheckButtonState(visible = false, enabled = false)
        presenter.presentCantSpeakButtonState(visible = false)

        // The stored practice count is increased by one for each finished session, keyed by user
        // id.
        val wordsPracticeCount = localStorage.getWordsPracticeCount(user.id)
        localStorage.setWordsPracticeCount(user.id, wordsPracticeCount + 1)

        launch(Dispatchers.IO) {
            // Mark words state as completed in journey
            if (source == Source.JOURNEY && journeyItemId != 0) {
                val request = JourneyWordsProgressRequest(journeyWordsType, "completed", null)
                wordsPracticeNetworking.saveJourneyWordsState(journeyItemId, request)
            }

            withContext(Dispatchers.Main) {
                showRewardScreen()
            }
        }
    }

    private fun showRewardScreen() {
        // An empty item list, possible after all speech items are removed, closes the module
        // instead of showing a reward.
        if (practiceItems.isNotEmpty()) {
            // The ids can repeat, because repetition items reuse words; analytics counts only
            // distinct ids.
            val ids = practiceItems.map { it.data.correctId }
            presenter.presentRewardScreen(
                words = ids,
                correctAmount = correctAnswerIds.size,
                exercisesAmount = practiceItems.size,
                wordsLearnedBeforePractice = wordsLearnedBeforePractice,
                wordsInProgressBeforePractice = wordsInProgressBeforePractice,
            )

            val customParam = getJourneyWordsTypeForAnalytics()
            mixpanelAnalytics.WORDS_VIEW_DAILY_PRACTICE_RESULT(difficulty, ids.distinct().size, source, customParam)
        } else {
            close()
        }
    }

    /**
     * Sets the button layout for the kind of item: pairs show a disabled Next, speech items show
     * "can't speak", and other kinds show a disabled Check.
     */
    private fun showCurrentPracticeItem() {
        when (currentPracticeItem?.kind) {
            WordsPracticeItemKind.TRANSLATE_PAIRS,
            WordsPracticeItemKind.LISTEN_PAIRS -> {
                presenter.presentNextButtonState(visible = true, enabled = false)
                presenter.presentCheckButtonState(visible = false, enabled = false)
                presenter.presentCantSpeakButtonState(visible = false)
            }
            WordsPracticeItemKind.READ_SPEAK,
            WordsPracticeItemKind.TRANSLATE_SPEAK -> {
                presenter.presentNextButtonState(visible = false, enabled = false)
                presenter.presentCheckButtonState(visible = false, enabled = false)
                presenter.presentCantSpeakButtonState(visible = true)
            }
            else -> {
                presenter.presentNextButtonState(visible = false, enabled = true)
                presenter.presentCheckButtonState(visible = true, enabled = false)
                presenter.presentCantSpeakButtonState(visible = false)
            }
        }
        presenter.presentPracticeItem(currentPracticeItemIndex)
    }

    override fun processWordsPracticeResult(result: WordsPracticeItemResult) {
        presenter.presentBottomGradient(visible = true, correct = result.isCorrect)
        if (result.isCorrect) {
            // Removing an item on a wrong answer means only the latest answer for a position
            // counts as correct.
            correctAnswerIds.add(currentPracticeItemIndex)
            presenter.playCongratulationAudio()
        } else {
            correctAnswerIds.remove(currentPracticeItemIndex)
        }
        allAnswerIds.add(currentPracticeItemIndex)

        // The flag is set before the launch, so a close() called right after this sees that a save
        // is pending.
        networkRequestInProgress.set(true)
        // The launch has no dispatcher, so it runs on the main scope, and the suspending save
        // decides its own threading.
        launch {
            val request = WordsPracticeResultRequest(
                word = result.wordId,
                trainTotal = 1,
                mistakeTotal = if (result.isCorrect) null else 1
            )
            wordsPracticeNetworking.saveWordsPracticeResult(request)
            networkRequestInProgress.set(false)
            if (closeModuleRequested.get()) presenter.close()
        }
    }

    override fun requestTextToSpeech(word: String, utteranceId: String) {
        presenter.presentTextToSpeech(word, utteranceId)
    }

    override fun requestSpacedRepetition() {
        presenter.presentSpacedRepetitionModal(false)
        showCurrentPracticeItem()
    }

    override fun closeAfterReward(completedIds: List<Int>) {
        launch(Dispatchers.IO) {
            // The share of items answered correctly. Example: 6 correct out of 8 items gives 0.75.
            val correctRatio = correctAnswerIds.size.toFloat() / practiceItems.size
            internalAnalyticsV2.wordsFinish(practiceSessionId, correctRatio, completedIds)
        }
        // The activity result is delivered before close() releases the presenter.
        presenter.presentActivityResult(packId, words)
        close()
    }

    override fun onDestroy() {
        recognizer.destroy()
    }

    override fun requestCantSpeakHint() {
        presenter.presentCantSpeakHint()
    }

    override fun doNotShowSpeakItems() {
        lastRecognizedText = ""

        stopPlayingAllAudio()

        // Only speech items from the current position up to the boundary are removed. Example:
        // current 2, boundary 6, one speech item among positions 2 to 5; the new boundary is 2 + 3
        // = 5.
        if (repetitionStartIndex > currentPracticeItemIndex) {
            repetitionStartIndex = currentPracticeItemIndex + practiceItems.take(repetitionStartIndex)
                .drop(currentPracticeItemIndex).count {
                    it.kind != WordsPracticeItemKind.READ_SPEAK && it.kind != WordsPracticeItemKind.TRANSLATE_SPEAK
                }
        }
        // Items before the current position are kept, so earlier answers and indices stay valid.
        practiceItems = practiceItems.filterIndexed { index, item ->
            index < currentPracticeItemIndex || item.kind != WordsPracticeItemKind.READ_SPEAK &&
                    item.kind != WordsPracticeItemKind.TRANSLATE_SPEAK
        }
        // If removing items leaves nothing at the current position, the practice finishes instead
        // of showing a new list.
        if (currentPracticeItemIndex > practiceItems.size - 1) {
            finishPractice()
        } else { presenter.presentWordsPracticeItems(practiceItems) }
    }

    override fun requestClose() {
        launch(Dispatchers.IO) {
            // The share of items that received any answer, whether right or wrong, at the moment
            // of closing.
            val correctRatio = allAnswerIds.size.toFloat() / practiceItems.size
            internalAnalyticsV2.wordsClose(practiceSessionId, correctRatio)
        }
        close()
    }

    /**
     * Gives the sentence for READ_SPEAK and the word for TRANSLATE_SPEAK; other kinds, or a
     * missing item, give an empty string.
     */
    private fun getTextForRecognition(): String = when (currentPracticeItem?.kind) {
        WordsPracticeItemKind.READ_SPEAK -> currentPracticeItem?.data?.sentence ?: ""
        WordsPracticeItemKind.TRANSLATE_SPEAK -> currentPracticeItem?.data?.word ?: ""
        else -> ""
    }

    private fun calculateRecognitionTimeout(text: String): Long {
        val extraMillis = 2_000
        // Whole seconds, rounded up from text length divided by the configured rate, plus 2 s.
        // Example: 30 characters at rate 15 gives 2 s, so 4000 ms in total.
        return (ceil(text.length.toFloat() / pronunciationSettings.phonemesPerSecond).toLong() * 1_000) + extraMillis
    }
}

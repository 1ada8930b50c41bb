/*
 * Runs a word-picking screen. It loads candidate words on an IO coroutine, hands them to the
 * presenter on the main thread, and records each learn or skip as an answer. A cursor moves
 * through the cached list. When the cursor passes the end, unsaved answers are sent and another
 * batch is fetched and appended. The session ends when the learned count reaches the target from
 * the server, or when the view asks to finish. It then sends journey progress and analytics and
 * closes the screen. initialize must run first, because until then the list is empty and the
 * target is zero.
 */
package com.alralia.alralia.modules.wordstolearn.interactor

import com.alralia.alralia.modules.wordstolearn.model.WordsToLearnItem
import com.alralia.alralia.modules.wordstolearn.networking.WordsToLearnNetworkingInput
import com.alralia.alralia.modules.wordstolearn.presenter.WordsToLearnPresenterInput
import com.alralia.alralia.networking.model.journey.JourneyWordsProgressRequest
import com.alralia.alralia.networking.model.words.WordSelectionAnswer
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2Input
import com.alralia.alralia.services.analytics.internal_v2.model.NewOldTestVariant
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.localstorage.LocalStorageInput
import com.alralia.alralia.services.user.User
import com.alralia.alralia.services.user.UserInput
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Launches that name no dispatcher would run on the main thread through MainScope. Every launch
 * here passes Dispatchers.IO and switches back with withContext(Dispatchers.Main) to reach the
 * presenter.
 */
class WordsToLearnInteractor constructor(
    private val presenter: WordsToLearnPresenterInput,
    private val networking: WordsToLearnNetworkingInput,
    internal val localStorage: LocalStorageInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val internalAnalyticsV2: InternalAnalyticsV2Input,
    private val journeyItemId: Int,
    internal val useWordFromWidget: Boolean
) : WordsToLearnInteractorInput, CoroutineScope by MainScope() {

    companion object {
        /**
         * Fallback target used when the general-list response is null and so has no
         * unspeakableWordsCount.
         */
        private const val DEFAULT_WORDS_COUNT = 2
    }

    internal var currentWordIndex = 0
    internal var desiredWordsCount = 0
    /**
     * Resolves to null when the list is empty or the index is past its end. The action methods
     * then skip the per-word work.
     */
    private val currentWord: WordsToLearnItem? get() = wordsToLearn.getOrNull(currentWordIndex)

    internal val user: UserInput = User()

    /**
     * These sets deduplicate ids, so learning the same word twice doesn't raise the count.
     * wordSelectionAnswers keeps every action in order and holds only answers not yet confirmed by
     * a successful batch fetch.
     */
    internal val selectedWords = mutableSetOf<Int>()
    private val skippedWords = mutableSetOf<Int>()
    private val wordSelectionAnswers = mutableListOf<WordSelectionAnswer>()

    internal var wordsToLearn: List<WordsToLearnItem> = listOf()

    /**
     * Set while the next batch is loading so skip and learn are ignored until the fetch finishes.
     */
    private val isLoading = AtomicBoolean(false)

    /**
     * Guards against finishing twice. It is set either by reaching the target in learnCurrentWord
     * or by the getAndSet in requestPracticeIfNoMoreWords.
     */
    private val isFinished = AtomicBoolean(false)

    private val showTranslation = localStorage.getCurrentLanguage() != "en"

    /**
     * Picked once per interactor. It is used for every general-list fetch not started from the
     * widget, and it is reported with the skip ratio in wordAlgoTest.
     */
    private val wordAlgoModel = NewOldTestVariant.entries.random()

    override fun initialize() {
        launch(Dispatchers.IO) {
            val wordsToLearnResponse = if (journeyItemId == 0) {
                if (useWordFromWidget) {
                    networking.getWordsToLearn(true, NewOldTestVariant.OLD).also {
                        desiredWordsCount = it?.unspeakableWordsCount ?: DEFAULT_WORDS_COUNT
                    }
                } else {
                    networking.getWordsToLearn(false, wordAlgoModel).also {
                        desiredWordsCount = it?.unspeakableWordsCount ?: DEFAULT_WORDS_COUNT
                    }
                }
            } else {
                // Fall back to the general word list when the journey has no words
                networking.getJourneyWordsToLearn(journeyItemId).also {
                    // Journey target defaults to 0, not DEFAULT_WORDS_COUNT, so the fallback below
                    // can tell that no count arrived and fill it in.
                    desiredWordsCount = it?.unspeakableWordsCount ?: 0
                }.takeUnless { it?.data.isNullOrEmpty() } ?: networking.getWordsToLearn(false, NewOldTestVariant.OLD).also {
                    if (desiredWordsCount == 0) {
                        desiredWordsCount = it?.unspeakableWordsCount ?: DEFAULT_WORDS_COUNT
                    }
                }
            }

            if (wordsToLearnResponse != null) {
                wordsToLearn = wordsToLearnResponse.data.map { WordsToLearnItem(it, showTranslation) }

                withContext(Dispatchers.Main) {
                    presenter.presentTotalWordsCount(desiredWordsCount)
                    presenter.presentSelectedWordsCount(0)
                    if (wordsToLearn.isEmpty()) {
                        presenter.presentNoMoreWordsModal()
                    } else {
                        presenter.presentWordsToLearn(wordsToLearn)
                        // The flag is written before the tooltips are presented, so they appear at
                        // most once per user id.
                        if (!localStorage.getWordsToLearnTooltipsShown(user.id)) {
                            localStorage.setWordsToLearnTooltipsShown(user.id, true)
                            presenter.presentWordsToLearnTooltips(
                                localStorage.getCurrentLanguage() != "en"
                            )
                        }
                    }
                    presenter.presentLoaderState(false)
                }
            } else {
                // A null response closes the screen. No answers exist yet, so nothing is saved.
                requestToClose()
            }
        }
    }

    /**
     * Sends any remaining answers with false as the second flag (showNextWord passes true), then
     * closes on the main thread.
     */
    override fun requestToClose() {
        launch(Dispatchers.IO) {
            if (wordSelectionAnswers.isNotEmpty()) {
                networking.saveSelectedWords(wordSelectionAnswers, false)
            }
            withContext(Dispatchers.Main) { presenter.close() }
        }
    }

    override fun reportIssue() {
        currentWord?.let {
            presenter.presentIssueReportModal(it.id)
        }
    }

    /**
     * Only loading blocks a skip. After finishing, a skip is still recorded, and requestToClose
     * would send it.
     */
    override fun skipCurrentWord() {
        if (isLoading.get()) {
            return
        }
        currentWord?.let {
            skippedWords.add(it.id)
            wordSelectionAnswers.add(WordSelectionAnswer(it.id, true))
        }
        showNextWord()
    }

    override fun learnCurrentWord() {
        if (isLoading.get() || isFinished.get()) {
            return
        }
        currentWord?.let {
            selectedWords.add(it.id)
            wordSelectionAnswers.add(WordSelectionAnswer(it.id, false))
        }
        // Equality ends the session. With a target of 2, the second learn finishes without
        // presenting the new selected count.
        if (selectedWords.size == desiredWordsCount) {
            isFinished.set(true)
            finishWithSelectedWords()
        } else {
            presenter.presentSelectedWordsCount(selectedWords.size)
            showNextWord()
        }
    }

    /**
     * Starts two independent coroutines, analytics and journey save plus result, with no order
     * between them.
     */
    private fun finishWithSelectedWords() {
        launch(Dispatchers.IO) {
            selectedWords.toList().let {
                internalAnalyticsV2.wordsAddToPractice(it)
            }

            // Send words to the word algo analytics
            if (journeyItemId == 0 && !useWordFromWidget) {
                val skippedWordsTotalCount = skippedWords.size
                val selectedWordsTotalCount = selectedWords.size
                val wordsTotalCount = skippedWordsTotalCount + selectedWordsTotalCount

                if (wordsTotalCount > 0) {
                    // For example, 3 skipped and 2 selected give 3 / 5 = 0.6. The count check
                    // above avoids division by zero.
                    val ratio = skippedWordsTotalCount.toFloat() / wordsTotalCount
                    internalAnalyticsV2.wordAlgoTest(
                        wordAlgoModel,
                        ratio
                    )
                }
            }
        }

        launch(Dispatchers.IO) {
            if (journeyItemId != 0) {
                networking.saveJourneyWordsState(
                    journeyItemId,
                    JourneyWordsProgressRequest("WORDS", "started", selectedWords.toList())
                )
            }
            withContext(Dispatchers.Main) {
                presenter.presentSelectedWordsResult(selectedWords, useWordFromWidget)
                // Closing also sends any answers still pending.
                requestToClose()
            }
        }
    }

    override fun playCurrentWordSound() {
        currentWord?.let {
            if (it.audio.isNotEmpty()) {
                presenter.presentWordSoundPlay(it.audio)
            }
        }
    }

    override fun stopCurrentWordSound() {
        presenter.presentWordSoundStop()
    }

    override fun requestScrollToCurrentWord() {
        presenter.presentWordItem(currentWordIndex)
    }

    override fun requestPracticeIfNoMoreWords() {
        // getAndSet returns the previous value, so only the first finishing path proceeds. This
        // also covers the case where learnCurrentWord already finished.
        if (isFinished.getAndSet(true)) {
            return
        }
        if (selectedWords.isNotEmpty()) {
            finishWithSelectedWords()
        } else {
            // Nothing was selected, so the journey is marked completed with no word list.
            finishWithAlreadyLearnedWords()
        }
    }

    private fun finishWithAlreadyLearnedWords() = launch(Dispatchers.IO) {
        if (journeyItemId != 0) {
            networking.saveJourneyWordsState(
                journeyItemId,
                JourneyWordsProgressRequest("WORDS", "completed", null)
            )
        }
        withContext(Dispatchers.Main) {
            presenter.presentAlreadyLearnedWordsResult()
            requestToClose()
        }
    }

    /**
     * Stops any playing audio, then advances within the cache or fetches another batch when the
     * cache runs out.
     */
    private fun showNextWord() {
        stopCurrentWordSound()
        // Try to get the next word from the previously cached list
        val nextIndex = currentWordIndex + 1
        if (nextIndex < wordsToLearn.size) {
            currentWordIndex = nextIndex
            requestScrollToCurrentWord()
        } else {
            // Block the buttons while loading
            isLoading.set(true)
            presenter.presentButtonsEnabledState(false)
            // Got the last word item, we need to try to get the next list of words
            launch(Dispatchers.IO) {
                // Firstly send the selected list of words
                if (wordSelectionAnswers.isNotEmpty()) {
                    networking.saveSelectedWords(wordSelectionAnswers, true)
                }
                // Try to download a list of words
                networking.getWordsToLearn(
                    false,
                    if (useWordFromWidget) {
                        NewOldTestVariant.OLD
                    } else {
                        wordAlgoModel
                    }
                )?.let { serverResponse ->
                    wordSelectionAnswers.clear()
                    val newWordsItems = serverResponse.data.map { word ->
                        WordsToLearnItem(word, showTranslation)
                    }
                    // Add the received words to the list of already downloaded words
                    wordsToLearn += newWordsItems
                    withContext(Dispatchers.Main) {
                        if (newWordsItems.isEmpty()) {
                            presenter.presentNoMoreWordsModal()
                        } else {
                            // The cursor moves only when new words arrived. An empty batch shows
                            // the modal and leaves the cursor on the last word.
                            currentWordIndex = nextIndex
                            presenter.presentWordsToLearn(wordsToLearn)
                        }
                    }
                }
                // Cleared whether or not the fetch succeeded, so the buttons are re-enabled in
                // both cases.
                isLoading.set(false)
                withContext(Dispatchers.Main) {
                    presenter.presentButtonsEnabledState(true)
                }
            }
        }
    }
}

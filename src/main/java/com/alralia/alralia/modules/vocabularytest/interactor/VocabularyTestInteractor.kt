/*
 * Runs a vocabulary test: it loads the first word from the network, posts each know or don't-know
 * answer, and pushes the updated word list, button state and final summary to the presenter.
 * Network calls run on the IO dispatcher inside the class's own main scope, and most presenter
 * updates switch back to the main thread. The word list is sized from the server's step count and
 * filled one slot at a time as currentWordIndex advances. isLoading blocks a second answer while
 * one is being sent.
 */
package com.alralia.alralia.modules.vocabularytest.interactor

import com.alralia.alralia.modules.vocabularytest.networking.VocabularyTestNetworkingInput
import com.alralia.alralia.modules.vocabularytest.presenter.VocabularyTestPresenterInput
import com.alralia.alralia.modules.wordstolearn.model.WordsToLearnItem
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.localstorage.LocalStorageInput
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VocabularyTestInteractor(
    val presenter: VocabularyTestPresenterInput,
    private val networking: VocabularyTestNetworkingInput,
    private val localStorage: LocalStorageInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val startPracticeAfter: Boolean,
    private val deletePrevious: Boolean,
    private val animatePrepareWordSet: Boolean,
) : VocabularyTestInteractorInput, CoroutineScope by MainScope() {

    /**
     * Translations are shown whenever the stored language code is anything other than "en".
     */
    private val showTranslation = localStorage.getCurrentLanguage() != "en"
    private var currentWordIndex = 0
    var testCompleted = false
    var wordsCount = 0
    var wordsList = mutableListOf<WordsToLearnItem>()
    /**
     * Set before an answer is posted and cleared after a non-null response, so the know and
     * don't-know handlers ignore taps while a request is running.
     */
    private val isLoading = AtomicBoolean(false)

    /**
     * Returns null before initialize fills the list or once the index runs past its end.
     */
    private fun getCurrentWord() = wordsList.getOrNull(currentWordIndex)

    override fun initialize() {
        launch(Dispatchers.IO) {
            mixpanelAnalytics.VOCABULARY_TEST_START()
            if (deletePrevious) {
                networking.deleteVocabularyTestData()
            }
            val data = networking.getVocabularyTestData()
            val nextWord = data?.nextWord
            if (data != null && nextWord != null) {
                wordsCount = data.totalSteps
                // Holds totalSteps + 1 placeholder items because 0..wordsCount is inclusive; for
                // example, totalSteps 20 gives 21 slots, and only slot 0 is filled from nextWord.
                wordsList = (0..wordsCount).map { WordsToLearnItem.createEmptyModel() }.toMutableList()
                wordsList[currentWordIndex] = WordsToLearnItem(nextWord, showTranslation)
                withContext(Dispatchers.Main) {
                    presenter.presentTotalWordsCount(wordsCount)
                    presenter.presentWordsToLearn(wordsList)
                    presenter.presentLoaderState(visible = false)
                }
            } else {
                // A missing response or a missing first word closes the screen without starting
                // practice.
                requestToClose(true)
            }
        }
    }

    override fun requestToClose(ignorePracticeAfter: Boolean) {
        presenter.presentStartPracticeAfterResult(startPracticeAfter && !ignorePracticeAfter)
        presenter.close()
    }

    override fun doNotKnowCurrentWord() {
        if (isLoading.get()) return
        showNextWord(knowCurrentWord = false)
    }

    override fun knowCurrentWord() {
        if (isLoading.get()) return
        showNextWord(knowCurrentWord = true)
    }

    private fun showNextWord(knowCurrentWord: Boolean) {
        stopCurrentWordSound()
        if (getCurrentWord() != null) {
            isLoading.set(true)
            presenter.presentButtonsEnabledState(enabled = false)
            launch(Dispatchers.IO) {
                val data = networking.saveVocabularyTestAnswer(getCurrentWord()!!.id, knowCurrentWord)
                if (data != null) {
                    if (data.nextWord != null) {
                        // Builds a new list of copied items, so the list already given to the
                        // presenter is not the one changed below.
                        wordsList = wordsList.map { it.copy() }.toMutableList()
                        // Moves to the next slot, which the server's next word then replaces.
                        currentWordIndex++
                        wordsList[currentWordIndex] = WordsToLearnItem(data.nextWord, showTranslation)
                        withContext(Dispatchers.Main) {
                            presenter.presentWordsToLearn(wordsList)
                            presenter.presentButtonsEnabledState(enabled = true)
                        }
                    } else {
                        mixpanelAnalytics.VOCABULARY_TEST_VIEW_RESULT()
                        testCompleted = true
                        withContext(Dispatchers.Main) {
                            presenter.presentTestCompletedActivityResult(testCompleted = testCompleted)
                            // Vocabulary figures the server leaves out are shown as 0.
                            presenter.presentSummary(vocabSizeToday = data.vocabSize ?: 0, vocabSizeNext = data.nextMilestone?.vocabSize ?: 0, daysOffset = data.nextMilestone?.daysOffset ?: 0)
                        }
                    }
                    // Cleared only on a non-null response; a null response closes the screen
                    // instead.
                    isLoading.set(false)
                } else {
                    requestToClose(ignorePracticeAfter = true)
                }
            }
        } else {
            requestToClose(ignorePracticeAfter = true)
        }
    }

    override fun playCurrentWordSound() {
        // Plays only when there is a current word and its audio value is not empty.
        if (getCurrentWord() != null && getCurrentWord()!!.audio.isNotEmpty()) {
            presenter.presentWordSoundPlay(getCurrentWord()!!.audio)
        }
    }

    override fun stopCurrentWordSound() {
        presenter.presentWordSoundStop()
    }

    override fun requestScrollToCurrentWord() {
        presenter.presentWordItem(currentWordIndex)
    }

    override fun requestPrepareWordSet() {
        mixpanelAnalytics.VOCABULARY_TEST_COMPLETE()
        // With animation, the prepare screen stays up until getWordsToLearn returns, and the
        // screen then closes; without it, the fetch is started and the screen closes at once.
        if (animatePrepareWordSet) {
            presenter.presentPrepareScreen()
            launch(Dispatchers.IO) {
                networking.getWordsToLearn()
                requestToClose(ignorePracticeAfter = false)
            }
        } else {
            launch(Dispatchers.IO) { networking.getWordsToLearn() }
            requestToClose(ignorePracticeAfter = false)
        }
    }

    override fun trackVocabularyTestSkipEvent() {
        // A skip is recorded only if the last answer did not end the test.
        if (!testCompleted) {
            mixpanelAnalytics.VOCABULARY_TEST_SKIP()
        }
    }
}

/*
 * Computes the practice score locally, fetches word statistics after practice, and turns both into
 * presenter calls. initialize presents translation visibility and the score at once, then loads
 * statistics on IO and switches to Main for the presenter. The interactor is its own MainScope, so
 * requestToClose can cancel a pending load.
 */
package com.alralia.alralia.modules.wordsreward.interactor

import com.alralia.alralia.modules.wordsreward.networking.WordsRewardNetworkingInput
import com.alralia.alralia.modules.wordsreward.presenter.WordsRewardPresenterInput
import com.alralia.alralia.networking.model.words.WordsPracticeStatisticsRequest
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.localstorage.LocalStorageInput

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WordsRewardInteractor(
    val presenter: WordsRewardPresenterInput,
    private val networking: WordsRewardNetworkingInput,
    private val localStorage: LocalStorageInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val words: List<Int>,
    private val correctAmount: Int,
    private val exercisesAmount: Int,
    private val wordsLearnedBeforePractice: Int,
    private val wordsInProgressBeforePractice: Int
) : WordsRewardInteractorInput, CoroutineScope by MainScope() {

    override fun initialize() {
        presenter.presentShowTranslations(localStorage.getCurrentLanguage() != "en")

        // exercisesAmount must be nonzero, since 0 makes the quotient NaN or infinite and
        // roundToInt throws; 7 of 9 gives 77.78, rounded to 78.
        val score = (correctAmount.toFloat() / exercisesAmount * 100).roundToInt()
        presenter.presentScore(score)

        launch(Dispatchers.IO) {
            val data = networking.retrieveWordsPracticeStatistics(WordsPracticeStatisticsRequest(words))
            // On a null result nothing more is presented.
            if (data != null) {
                // Totals after practice minus counts taken before: 40 learned now and 35 before
                // gives 5.
                val newLearned = data.wordsLearnedTotal - wordsLearnedBeforePractice
                val newInProgress = data.wordsInProgressTotal - wordsInProgressBeforePractice
                withContext(Dispatchers.Main) {
                    presenter.presentActivityResult(data.completed.map { it.id })
                    presenter.presentCompletedWords(newLearned, data.completed)
                    presenter.presentInProgressWords(newInProgress, data.inProgress)
                }
            }
        }
    }

    /**
     * Stops the progress audio before starting the completed sound.
     */
    override fun notifyProgressAnimationEnd(x: Double, y: Double) {
        presenter.stopProgressAudio()
        presenter.presentProgressCompletedAudio()
    }

    override fun requestToClose() {
        // Cancelling first keeps the pending load from reaching the presenter after closing.
        cancel()
        presenter.close()
    }
}

/*
 * Wires the reward screen. It builds a router and a presenter, each holding the activity weakly.
 * It then builds an interactor from the presenter, networking, app-level storage and analytics,
 * and five values read from the launching intent, and hands the interactor and router to the
 * activity. This must run before the activity touches either object, because the activity keeps
 * them in lateinit fields.
 */
package com.alralia.alralia.modules.wordsreward

import com.alralia.alralia.Application
import com.alralia.alralia.modules.wordsreward.activity.WordsRewardActivity
import com.alralia.alralia.modules.wordsreward.interactor.WordsRewardInteractor
import com.alralia.alralia.modules.wordsreward.networking.WordsRewardNetworking
import com.alralia.alralia.modules.wordsreward.presenter.WordsRewardPresenter
import com.alralia.alralia.modules.wordsreward.router.WordsRewardRouter
import com.alralia.alralia.networking.NetworkApi
import java.lang.ref.WeakReference

object WordsRewardConfigurator {
    fun configure(activity: WordsRewardActivity) {
        val router = WordsRewardRouter(
            activity = WeakReference(activity)
        )
        val presenter = WordsRewardPresenter(
            activity = WeakReference(activity)
        )
        // The cast requires the app's own Application subclass to be the running application,
        // otherwise it throws ClassCastException.
        val application = (activity.application as Application)
        val interactor = WordsRewardInteractor(
            presenter = presenter,
            networking = WordsRewardNetworking(NetworkApi.service),
            localStorage = application.localStorage,
            mixpanelAnalytics = application.mixpanelAnalytics,
            words = getWords(activity),
            correctAmount = getCorrectAmount(activity),
            exercisesAmount = getExercisesAmount(activity),
            wordsLearnedBeforePractice = getWordsLearnedBeforePractice(activity),
            wordsInProgressBeforePractice = getWordsInProgressBeforePractice(activity)
        )
        activity.configure(
            interactor = interactor,
            router = router
        )
    }

    /**
     * If WORDS_EXTRA is missing, the result is an empty list rather than null.
     */
    private fun getWords(activity: WordsRewardActivity): List<Int> {
        return activity.intent.getIntArrayExtra(WordsRewardActivity.WORDS_EXTRA)?.toList() ?: emptyList()
    }

    /**
     * This getter and the three below it fall back to 0 when their key is absent. For example, an
     * intent without CORRECT_AMOUNT_EXTRA gives correctAmount 0.
     */
    private fun getCorrectAmount(activity: WordsRewardActivity): Int {
        return activity.intent.getIntExtra(WordsRewardActivity.CORRECT_AMOUNT_EXTRA, 0)
    }

    private fun getExercisesAmount(activity: WordsRewardActivity): Int {
        return activity.intent.getIntExtra(WordsRewardActivity.EXERCISES_AMOUNT_EXTRA, 0)
    }

    private fun getWordsLearnedBeforePractice(activity: WordsRewardActivity): Int {
        return activity.intent.getIntExtra(WordsRewardActivity.WORDS_LEARNED_BEFORE_PRACTICE_EXTRA, 0)
    }

    private fun getWordsInProgressBeforePractice(activity: WordsRewardActivity): Int {
        return activity.intent.getIntExtra(WordsRewardActivity.WORDS_IN_PROGRESS_BEFORE_PRACTICE_EXTRA, 0)
    }
}

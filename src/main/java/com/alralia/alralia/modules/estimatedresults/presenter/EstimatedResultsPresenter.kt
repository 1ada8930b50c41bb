/*
 * Builds a fixed list of four estimated-results cards from a PracticeGoal and passes navigation
 * requests on to the activity. The presenter keeps no state of its own. Each method reaches the
 * activity only through a weak reference, so a call does nothing once the activity has been
 * collected. Apart from the three counts taken from the goal, every card value is hardcoded here.
 */
package com.alralia.alralia.modules.estimatedresults.presenter

import com.alralia.alralia.R
import com.alralia.alralia.modules.estimatedresults.activity.EstimatedResultsActivityInput
import com.alralia.alralia.modules.estimatedresults.model.EstimatedResultItem
import com.alralia.alralia.modules.firstlaunch.model.PracticeGoal

import java.lang.ref.WeakReference

class EstimatedResultsPresenter(private val activity: WeakReference<EstimatedResultsActivityInput>)
    : EstimatedResultsPresenterInput {

    override fun presentPaywall() {
        activity.get()?.displayPaywall()
    }

    override fun closeActivity() {
        activity.get()?.closeActivity()
    }

    override fun presentEstimatedResults(practiceGoal: PracticeGoal) {
        // Cards are ordered by position 0 to 3. Weeks 1, 4 and 12 show the goal's words, phrases
        // and minutes with matching plural resources. The fourth card is counted in months and
        // carries 0 for both resultValue and resultDescription.
        val list = listOf(
            EstimatedResultItem(
                position = 0,
                periodRes = R.string.onboarding_estimated_results_header_week,
                periodValue = 1,
                resultColor = "#52A4FF",
                resultValue = practiceGoal.wordsOneWeek,
                coverImage = R.drawable.estimated_results_week_1,
                resultDescription = R.plurals.common_plural_new_words_without_digits,
                learnToText = R.string.onboarding_estimated_results_learn_to_meet
            ),
            EstimatedResultItem(
                position = 1,
                periodRes = R.string.onboarding_estimated_results_header_week,
                periodValue = 4,
                resultColor = "#46FFAA",
                resultValue = practiceGoal.phrasesFourWeeks,
                coverImage = R.drawable.estimated_results_week_4,
                resultDescription = R.plurals.common_plural_new_phrases_without_digits,
                learnToText = R.string.onboarding_estimated_results_learn_to_order
            ),
            EstimatedResultItem(
                position = 2,
                periodRes = R.string.onboarding_estimated_results_header_week,
                periodValue = 12,
                resultColor = "#F389FF",
                resultValue = practiceGoal.minutesTwelveWeeks,
                coverImage = R.drawable.estimated_results_week_12,
                resultDescription = R.plurals.common_plural_minutes_of_speaking_without_digits,
                learnToText = R.string.onboarding_estimated_results_learn_to_talk
            ),
            EstimatedResultItem(
                position = 3,
                periodRes = R.string.onboarding_estimated_results_header_month,
                periodValue = 12,
                resultColor = "#D7FF19",
                resultValue = 0,
                coverImage = R.drawable.estimated_results_month_12,
                resultDescription = 0,
                learnToText = R.string.onboarding_estimated_results_learn_to_speak
            )
        )

        // The list is built even if the activity is already gone; the null-safe call then simply
        // discards it.
        activity.get()?.displayEstimatedResults(list)
    }

    /**
     * presentNext and presentPrevious pass no position, so the current-card state lives outside
     * this presenter.
     */
    override fun presentNext() {
        activity.get()?.displayNext()
    }

    override fun presentPrevious() {
        activity.get()?.displayPrevious()
    }
}

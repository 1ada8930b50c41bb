/*
 * Declares the calls the estimated-results presenter accepts: show results for a practice goal,
 * show the paywall, close, and page forward or back.
 */
package com.alralia.alralia.modules.estimatedresults.presenter

import com.alralia.alralia.modules.firstlaunch.model.PracticeGoal

interface EstimatedResultsPresenterInput {

    fun presentPaywall()

    fun closeActivity()

    fun presentEstimatedResults(practiceGoal: PracticeGoal)

    fun presentNext()

    fun presentPrevious()

}

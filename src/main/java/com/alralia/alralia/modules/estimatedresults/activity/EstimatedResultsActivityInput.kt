/*
 * Display commands the interactor side issues to the estimated-results screen: show items, page,
 * paywall, close.
 */
package com.alralia.alralia.modules.estimatedresults.activity

import com.alralia.alralia.modules.estimatedresults.model.EstimatedResultItem

interface EstimatedResultsActivityInput {
    fun displayEstimatedResults(items: List<EstimatedResultItem>)
    fun displayNext()
    fun displayPrevious()
    fun displayPaywall()
    fun closeActivity()
}

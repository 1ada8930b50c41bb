/*
 * Declares the startup and page navigation calls the estimated-results interactor handles.
 */
package com.alralia.alralia.modules.estimatedresults.interactor

interface EstimatedResultsInteractorInput {
    fun initialize()
    fun requestNext()
    fun requestPrevious()
    fun onPageSelected(position: Int)
}

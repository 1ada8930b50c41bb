/*
 * Declares the router's navigation: open the paywall or close the screen.
 */
package com.alralia.alralia.modules.estimatedresults.router

interface EstimatedResultsRouterInput {

    fun openPaywall()

    fun closeActivity()

}

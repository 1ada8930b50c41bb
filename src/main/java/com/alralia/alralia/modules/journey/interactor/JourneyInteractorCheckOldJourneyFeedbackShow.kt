/*
 * Forwards straight to showFiveStarRateFeedback, adding no checks of its own.
 */
package com.alralia.alralia.modules.journey.interactor

fun JourneyInteractor.checkOldJourneyFeedbackShow() {
    showFiveStarRateFeedback()
}

/*
 * Forwards a journey response's streak count and activation flag to the interactor's presenter.
 */
package com.alralia.alralia.modules.journey.interactor

import com.alralia.alralia.networking.model.journey.JourneyResponse

/**
 * Being suspend, it must be called from a coroutine.
 */
suspend fun JourneyInteractor.presentStatusButtonsOldFlow(journeyResponse: JourneyResponse) {
    presenter.presentStreakButton(journeyResponse.streaksCount, journeyResponse.streakActivated)
}
